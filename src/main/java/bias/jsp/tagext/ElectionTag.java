/*
 * Renders an HTML voting form for an election looked up by name through the application's voting
 * service. doStartTag writes the form opening with hidden link and election id fields. Only when
 * style equals "basic" in any letter case does it also write a table with the election's
 * information, one radio button per candidate and a submit button. Any other style gives a form
 * with only the hidden fields. All radios share one group name built from the election id, so the
 * browser allows a single choice.
 */
package bias.jsp.tagext;

import bias.app.elections.ElectionCandidate;
import bias.app.elections.OnlineElection;

import jakarta.servlet.jsp.JspTagException;

import java.util.Enumeration;

/**
 * A voting interface.
 *
 * @jsp.tag tag-class="bias.jsp.tagext.ElectionTag"
 *	name="election" body-content="scriptless"
 **/

public class ElectionTag extends BIASTagSupport {
	private static final long serialVersionUID = -4307720637799421956L;

	private String	election;
/**
 * @jsp.attribute
 *	required="true" 
 *	rtexprvalue="false"
 */

	public String getName()	{return election;}
	public void setName(String value) {election = value;}



	private String	action = "action.jsp";

/**
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="false"
 */

	public String getAction()	{return action;}
	public void setAction(String value) {action = value;}


	private String	style = "basic";
/**
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="false"
 * Determines the style of this vote tag
 */

	public String getStyle()	{return style;}
	public void setStyle(String value) {style = value;}




	private OnlineElection getElection() throws Exception {
		return (getApp().getServices().getVotingService().getElection(election));
	}

	/**
	* Implementation of custom tag methods, to control execution
	* of tag control flow and invocation of optional body content
	**/
	public int doStartTag() throws JspTagException {

		try{
			OnlineElection	onlineElection	= getElection();

			println("<form action=\"" + action + "\" method=\"post\">");
			println("<input type=\"hidden\" name=\"link\" value=\"vote\" />");
			println("<input type=\"hidden\" name=\"election\" value=\"" + onlineElection.getId() + "\" />");

			if (style.equalsIgnoreCase("basic")) printBasicStyle(onlineElection);

			println("</form>");
			return EVAL_BODY_INCLUDE;
		} catch (Exception ex) {
			// Any failure, from the lookup or from writing, becomes a JspTagException carrying
			// only the original message, so the cause's stack trace is not kept.
			throw new JspTagException(ex.getMessage());
		}
	}

	private void printBasicStyle(OnlineElection election)  throws Exception {
		println("<table class=\"election\">");

		println("<tr><td class=\"electionheader\">");
		println(election.getInformation());
		println("</td></tr>");

		Enumeration	en = election.getCandidateNames();

		while (en.hasMoreElements())	{
			String name = (String)en.nextElement();
			// Candidates appear in the order getCandidateNames enumerates them, and each name is
			// used to fetch its candidate.
			printCategory(election.getCandidate(name), "election" + election.getId());
		}
		println("<tr><td align=\"right\"><input type=\"submit\" value=\"vote\" /></td></tr>");
		println("</table>");
	}

	private void printCategory(ElectionCandidate candidate, String group) throws Exception{
		StringBuffer sb = new StringBuffer();

		sb.append("<tr><td>");
		sb.append("<input class=\"electioncat\" type=\"radio\" value=\"");
		// The candidate name is the value submitted for the chosen radio, while the description is
		// the visible label.
		sb.append(candidate.getName());
		sb.append("\" name=\"");
		sb.append(group);
		sb.append("\" />&nbsp;");
		sb.append(candidate.getDescription());
		sb.append("</td></tr>");
		println(sb.toString());
	}

   /**
    * Outputs the data returned from the computation
    * on the standard response PrintWriter stream.
    */
	private void println(String value)throws Exception {
		(pageContext.getOut()).println(value);
	}

}
