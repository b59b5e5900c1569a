/*
 * Prints one field of the exception held by the enclosing ActionErrorTag, after running it through
 * an ExceptionInterpreter. The property attribute picks the field: _heading, _description,
 * _advice, _severity, _exception or _stacktrace. Any other value prints nothing, and any failure
 * while interpreting or printing is swallowed.
 */
package bias.jsp.tagext;

import bias.jsp.ExceptionInterpreter;
import bias.jsp.WebMessageInfo;

import jakarta.servlet.jsp.JspTagException;

import java.io.PrintWriter;

public class ActionErrorInfoTag extends BIASTagSupport {

	private String property;

	public String getProperty() {
		return property;
	}

	public void setProperty(String value) {
		property = value;
	}

	@Override
	public int doStartTag() throws JspTagException {
		// The tag must sit directly inside an ActionErrorTag, because this cast is outside the try
		// block.
		ActionErrorTag parent = (ActionErrorTag)getParent();
		Exception ex = parent.getException();
		
		if (ex != null) {
			ExceptionInterpreter interpreter = new ExceptionInterpreter();
			WebMessageInfo result = new WebMessageInfo();
			try {
				interpreter.interpret(ex, getApp(), getUser(), result);
				
				if (property.equals("_heading")) {
					pageContext.getOut().println(result.getHeader());
				} else if (property.equals("_description")) {
					pageContext.getOut().println(result.getDetails());
				} else if (property.equals("_advice")) {
					pageContext.getOut().println(result.getMessage());
				} else if (property.equals("_severity")) {
					pageContext.getOut().println(result.getSeverity());
				} else if (property.equals("_exception")) {
					pageContext.getOut().println(result.getException());
				} else if (property.equals("_stacktrace")) {
					result.getException().printStackTrace(new PrintWriter(pageContext.getOut()));
				}
				
			} catch (Exception e) {
				// Ignored
			}
		}
		
		return EVAL_BODY_INCLUDE;
	}
}
