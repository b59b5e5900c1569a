/*
 * Shows a failure recorded by an earlier tag. Exceptions are passed between tags as request
 * attributes named after the tag's name plus ".err". The body, and any ActionErrorInfoTag inside
 * it, is included only when such an exception exists, and the end tag then reports it through
 * error.
 */
package bias.jsp.tagext;

import bias.jsp.ExceptionInterpreter;
import bias.jsp.WebMessageInfo;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

public class ActionErrorTag extends BIASBodyTagSupport {

	private static final long serialVersionUID = -8953462662075072113L;
	private String name;
	private Exception ex;
	
	public void setName(String value) {
		name = value;
	}
	
	public Exception getException() {
		return ex;
	}
	
	@Override
	public int doStartTag() throws JspTagException {
		ex = getException(pageContext, name);
		
		if (ex != null) {
			return EVAL_BODY_INCLUDE;
		} else {
			return SKIP_BODY;
		}
	}
	
	@Override
	public int doEndTag() throws JspTagException {
		if (ex != null) {
			ExceptionInterpreter interpreter = new ExceptionInterpreter();
			WebMessageInfo result = new WebMessageInfo();
			try {
				interpreter.interpret(ex, getApp(), getUser(), result);
			} catch (Exception esx) {
				// When interpretation itself fails, error is called with true first, and then with
				// false as in every case.
				super.error(ex, true);
			}
			super.error(ex, false);
		}
		
		return SKIP_BODY;
	}

	public static void setException(PageContext pageContext, String name, Exception ex) {
		// A null name stores nothing, so an ActionTag without onerror records no exception.
		if (name != null) {
			pageContext.getRequest().setAttribute(name + ".err", ex);
		}
	}
	
	public static Exception getException(PageContext pageContext, String name) {
		return (Exception)pageContext.getRequest().getAttribute(name + ".err");
	}
}
