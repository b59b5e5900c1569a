/*
 * Base for bodiless tags. It finds the user and the application the same way as the body-tag base,
 * and adds a text filter attribute and a null-to-empty helper. Error reports go through the
 * body-tag base's htmlComment, so they appear only when that class's comment flag allows output.
 */
package bias.jsp.tagext;

import bias.app.Application;
import bias.app.BIAS;
import bias.jsp.BiasSession;
import bias.jsp.WebHelper;
import bias.security.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.Writer;

/* 

	A collection of helper methods to retrieve a user, application mapping,	
	debug(), error() methods.

*/


public class BIASTagSupport 
	extends 
		TagSupport 
{
	private static final long serialVersionUID = 1L;
	private String application = null;
	private String textfilter;
	
	public String getApplication() {
		// Without an application attribute, this reports the name of the application found by
		// getApp.
		return this.application != null ? this.application : getApp().getName();
	}	
	public void setApplication(String value) {
		this.application = value;
	}
	
	public String getTextfilter() {
		return this.textfilter;
	}
	public void setTextfilter(String value) {
		this.textfilter = value;
	}
	
	protected PageContext getPageContext() {	
		return this.pageContext;
	}
	
	protected User getUser() {
		try {
			return WebHelper.getSession((HttpServletRequest)this.pageContext.getRequest()).getUser();
		} catch(Exception e) {
			return null;
		}
	}
	
	protected Application getApp() {
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();		
		try {
			// When a named application cannot be loaded, the result is null; the session is not
			// tried as a fallback.
			if(this.application != null)
				return BIAS.getApplication(this.application);
		} catch(Exception e) { return null; }
		
		try {
			BiasSession session = WebHelper.getSession(request);
			return( (Application)  session.getApplication() );
		} catch(Exception e) { } 
		
		return null;		
	}

	protected void debug(String value) {
		System.out.println(this.getClass().getName() +  ": " + value);
	}
	
	protected static void htmlComment(Writer out,String s) {
		BIASBodyTagSupport.htmlComment(out, s);
	}
	
	protected void error(Exception e) {
		error(e,true);
	}
	
	protected void error(Exception e, boolean printStackTrace) {
		if (printStackTrace)
			e.printStackTrace();
		try {
			// Reports the application attribute as set, which prints "null" when it was never
			// given.
			htmlComment(this.pageContext.getOut(),"Error executing tag: " + this.getClass().getName() + ". Application: " + this.application);
			htmlComment(this.pageContext.getOut(),e.getMessage());
		} catch(Exception e2) { }
	}
	
	protected String notNull(String value) {
		// Lets callers write optional values without printing "null".
		return value == null ? "" : value;
	}	
}
