package bias.jsp.tagext;

import bias.jsp.ThrowException;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * The class implementing the "<bias:form>" tag.
 * 
 * @jsp.tag tag-class="bias.jsp.tagext.FormTag"
 *	name="form" body-content="scriptless"
 */
public class FormTag extends BIASBodyTagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * To explicitly specify transaction name.
	 * @jsp.attribute
	 *	required="false" 
	 *	rtexprvalue="true"
	 * the name of the transaction
	 */
	private String transaction = null;

	/**
	 * @jsp.attribute required="false" rtexprvalue="true"
	 */
	private String name = null;

	/**
	 * The type of encoding used for transferring the form's data.
	 *
	 * @jsp.attribute
	 *	required="false" 
	 *	rtexprvalue="true"
	 * the type of encoding used for transferring the form's data.
	 * POST method is default.
	 */

	private String enctype = "multipart/form-data";

	/**
	 * 
	 * the name of the InputProcessor that will process the data
	 * collected in the form.
	 * Default value is ip.jsp 
	 * @jsp.attribute
	 *	required="false" 
	 *	rtexprvalue="true"
	 */

	private String action = "ip.jsp";


	/** 
	 * 
	 * the type of request to bias.
	 * Default value is POST 
	 * @jsp.attribute
	 *	required="false" 
	 *	rtexprvalue="true"
	 */

	private String method = "POST";


	/** 
	 * add an hidden form field whose name is "actionid"
	 * and whose value is the given string
	 * @jsp.attribute
	 *	required="false" 
	 *	rtexprvalue="true"
	 */

	private String actionId;



	public void setEnctype(String value) {
		enctype=value;
	}

	public void setTransaction(String newTransaction) {
		transaction = newTransaction;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setName(String newName) {
		name = newName;
	}


	public String getName() {
		return name;
	}

	public void setAction(String newAction) {
		action = newAction;
	}


	public String getAction() {
		return action;
	}

	public void setMethod(String newMethod) {
		// Uppercased so the "GET" test matches any case; null keeps POST.
		if (newMethod != null)	method = newMethod.toUpperCase();
	}


	public String getMethod() {
		return method;
	}


	public void setActionid(String newActionId) {
		actionId = newActionId;
	}


	public String getActionid() {
		return actionId;
	}

	
	/**
	 * Starts a form.
	 *
	 * Begins a form by printing out the BIAS FORM comment and then
	 * the opening form tag with its appropriate attributes set. 
	 *
	 */
	public int doStartTag() throws JspTagException {
		try {
			JspWriter out = pageContext.getOut();
			
			htmlComment(out, "BIAS FORM");

			out.print("<form action=\"");
			out.print(action);
			out.print('"');
			
			if (name != null) {
				out.print(" name=\"");
				out.print(name);
				out.print('"');
			}

			// enctype is written only for methods other than GET. The default multipart/form-data
			// allows file uploads.
			if ((enctype != null) && !(method.equals("GET"))) {
				out.print(" enctype=\"");
				out.print(enctype);
				out.print('"');
			}

			// Written only when the tag's id attribute is set.
			if (id != null) {
				out.print(" id=\"");
				out.print(id);
				out.print('"');
			}
						
			out.print(" method=\"");
			out.print(method);
			out.print('"');
			
			out.println(">");

			if (actionId != null) {
				out.print("<input type=\"hidden\" name=\"actionid\" value=\"");
				out.print(actionId);
				out.println("\" >");
			}
			
			// A transaction needs a logged-in session. Each rendering starts a new one and posts
			// its id and name as txnid and txnname.
			if (transaction != null) {
				if (super.getSession() == null) ThrowException.transactionRequiresLogon(name);

				// This local shadows the tag's id field used above.
				long id = (super.getSession()).getTransactionManager().start(transaction);

				out.print("<input type=\"hidden\" name=\"txnid\" value=\"");
				out.print(id);
				out.println("\" />");
				out.print("<input type=\"hidden\" name=\"txnname\" value=\"");
				out.print(transaction);
				out.println("\" />");
			}
		} catch (Exception e) {super.error(e);}
		// The body is included even after an error, so it may follow a partly written form tag.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Ends form.
	 *
	 * Ends the form by closing the form tag.
	 */
	public int doAfterBody() throws JspTagException {
		try {
			pageContext.getOut().println();
			pageContext.getOut().println("</form>");
		} catch (IOException e) {ThrowException.throwJspTagException(e);
		}
		return SKIP_BODY;
	}
}
