/*
 * Base for body tags that resolves the current user and application and writes error reports into
 * the page. getApp takes the application from the owning query tag for ContentResult tags, then
 * from the application attribute, then from the request's session. The error overloads print a
 * heading, the exception as read by ExceptionInterpreter, and a closing marker. That output is
 * wrapped either in an HTML comment or in a visible pre block.
 */
package bias.jsp.tagext;

import bias.app.Application;
import bias.app.BIAS;
import bias.jsp.BiasSession;
import bias.jsp.ExceptionInterpreter;
import bias.jsp.WebHelper;
import bias.jsp.WebMessageInfo;
import bias.security.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import java.io.Writer;
import java.security.GeneralSecurityException;

/*	
	A collection of helper methods to retrieve a user, smart application mapping (in case of queries and trees),	
	debug(), error() methods.
*/

public class BIASBodyTagSupport extends BodyTagSupport {
	private static final long serialVersionUID = 4501388927024069369L;
	
	private String application = null;
	public String getApplication() {
		return application;
	}	
	public void setApplication(String value) {
		this.application = value;
	}
	
	/**
	 * Returns null when no session can be obtained, which callers treat as no signed-in user.
	 */
	protected User getUser() {
		try {
			return WebHelper.getSession((HttpServletRequest)this.pageContext.getRequest()).getUser();
		} catch(Exception e) {
			return null;
		}
	}
	
	protected Application getApp() throws Exception {
		// ContentResult tags ignore their own application attribute. Any failure reaching the
		// query tag yields null.
		if (this instanceof ContentResult) {
			try {
			ContentResult r = (ContentResult)this;
			return r.getQueryTag().getApp();
			} catch(Exception e) {
				return null; }
		}		
		if (application != null)
			return BIAS.getApplication(application);

		try {
			HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
			BiasSession session = WebHelper.getSession(request);
			return( (Application)  session.getApplication());
		} catch(GeneralSecurityException e) {
			return null;
		}			
	}

	protected BiasSession getSession() {
		try {
			return WebHelper.getSession((HttpServletRequest)this.pageContext.getRequest());
		} catch(GeneralSecurityException e) {
			return null;
		}			
	}
	
	/**
	 * While this flag is true, htmlComment returns before writing anything. Nothing in this class
	 * assigns it.
	 */
	private static boolean NO_COMMENTS = true;
	public static void htmlComment(Writer out, String value) {
		if (NO_COMMENTS)
			return;
		if (value == null)
			return;
		try {
			out.write("<!-- ");
			out.write(value);
			out.write(" -->");
			out.flush();	
		} catch(Exception e) { }
	}

	protected void debug(Object value) {
		System.out.println(this.toString() +  ": " + value);
	}

	protected void error(Exception e) {
		error(e,true);
	}

	protected void error(Exception e, boolean printStackTrace) {
		error(e,printStackTrace, false);
	}

	/**
	 * With displayOnPage false, the report lands inside an HTML comment, so it shows in the page
	 * source but not on screen.
	 */
	protected void error(Exception e, boolean printStackTrace, boolean displayOnPage) {

		if (printStackTrace)
			e.printStackTrace();

		try {
			String ap = this.application;
			try {
			// Falls back to the application attribute when getApp fails or returns null.
			ap = this.getApp().getName(); } catch(Exception e1) { }

			if (!displayOnPage)
				this.pageContext.getOut().println("<!--");
			else
				this.pageContext.getOut().println("<pre><b>");

			this.pageContext.getOut().println("Error executing tag: " + this.getClass().getName() + ". Application: " + ap);

			//Inject a smarter error messaging:

			try {
				// If interpretation fails, the report holds only the heading line.
				WebMessageInfo info = interpret(e);

				this.pageContext.getOut().println(info.getHeader());			
				this.pageContext.getOut().println(info.getDetails());			
				this.pageContext.getOut().println(info.getMessage());			

			} catch(Exception e2) { }


			if (!displayOnPage)
				this.pageContext.getOut().println(" -->");
			else
				this.pageContext.getOut().println("</b></pre>");

			this.pageContext.getOut().flush();

		} catch(Exception e2) { }

	}

	public WebMessageInfo interpret(Exception e) throws Exception {
		WebMessageInfo result = new WebMessageInfo();
		ExceptionInterpreter eInt = new ExceptionInterpreter();
		eInt.interpret(e, this.getApp(), null, result);
		return result;

	}
}
