/*
 * Prints an application property, stores it under the tag's id, and always includes the body.
 * getProperty maps null to the application name. The case-insensitive names _url, _name,
 * _description, _date and _created map to built-in values, and anything else is read from the
 * application's configuration.
 */
package bias.jsp.tagext;

import bias.app.Application;

import jakarta.servlet.jsp.JspTagException;

public class ApplicationInfoTag extends BIASTagSupport {
	private String property;
	private String defaultvalue = "";

	public String getDefault() {
		return defaultvalue;
	}

	public void setDefault(String value) {
		defaultvalue = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String value) {
		property = value;
	}

	@Override
	public int doStartTag() throws JspTagException {
		try {
			String result = null;
			
			try {
				result = getProperty(getApp(), property);
			} catch (Exception e) {
				// Ignored
			}
			
			// A lookup that throws or yields null falls back to the default, which is an empty
			// string unless it is set.
			if (result == null) {
				result = defaultvalue;
			}
			
			// The value passes through the enclosing text filter before it is stored or printed.
			result = ContentProperties.filter(result, TextFilterTag.find(this));
			
			if (getId() != null)
				pageContext.setAttribute(getId(), result);
			pageContext.getOut().print(result);
		} catch (Exception e) {
			// Ignored
		}
		return EVAL_BODY_INCLUDE;
	}
	
	public static String getProperty(Application app, String property) throws Exception {
		String result;
		if (property == null) {
			result = app.getName();
		} else if (property.equalsIgnoreCase("_url")) {
			result = app.getUrl();
		} else if (property.equalsIgnoreCase("_name")) {
			result = app.getName();
		} else if (property.equalsIgnoreCase("_description")) {
			result = app.getDescription();
		} else if (property.equalsIgnoreCase("_date")) {
			// _date is the application clock's current time as a millisecond count in decimal, and
			// _created uses the same form.
			result = Long.toString(app.getClock().getTime().getTime());
		} else if (property.equalsIgnoreCase("_created")) {
			result = Long.toString(app.getCreated().getTime());
		} else {
			result = app.getConfiguration().getProperty(property);
		}
		
		return result;
	}

}
