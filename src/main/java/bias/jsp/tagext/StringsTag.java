/*
 * Prints a value chosen by the property attribute: underscore names select built-in values such as
 * the local IP address, server start time, current time or the first sysalerts item, several map
 * to fixed configuration keys, and any other name is looked up directly in the BIAS configuration.
 * doStartTag runs the result through the tag's text filter, stores it as a page attribute when an
 * id is set, then writes it to the page.
 */
package bias.jsp.tagext;

import bias.app.BIAS;
import bias.app.BIASConfiguration;

import jakarta.servlet.jsp.JspTagException;

import java.net.InetAddress;

/**
	Prints out a built-in value or any property from the BIAS configuration
	*/
public class StringsTag extends BIASTagSupport
{	
	private String name;

	public String getProperty()
	{
		return name;
	}

	public void setProperty(String value)
	{
		name = value;
	}

	public int doStartTag() throws JspTagException
	{
		// Any exception from lookup, filtering or writing is swallowed, leaving output empty or
		// partial while the body is still included.
		try
		{
			String result = getPropertyImpl(name);
			// A null lookup becomes an empty string so filtering and printing work on text.
			if (result == null)
				result = "";

			result = ContentProperties.filter(result, TextFilterTag.find(this));			

			if (getId()!=null) pageContext.setAttribute(getId(),result);

			pageContext.getOut().print(result);
		}
		catch (Exception ex)
		{
		}

		return EVAL_BODY_INCLUDE;
	}
	
	private String getPropertyImpl(String name)
	{
		// A null property name yields an empty string rather than a configuration lookup.
		if (name == null) return "";
		
		// Comparisons ignore case, so _DATE and _date select the same value.
		if (name.equalsIgnoreCase("_version"))
		{
			return "3.4.184";
		}
		else if (name.equalsIgnoreCase("_logon"))	return getBIASProperty("bias.sso.url");
		else if (name.equalsIgnoreCase("_adminconsole")) return getBIASProperty("bias.admin.url");	
		else if (name.equalsIgnoreCase("_copyright"))
		{
			return BIAS.getFormatter().formatMessage(22);
		}
		else if (name.equalsIgnoreCase("_ipaddress"))
		{
			try{
				return InetAddress.getLocalHost().getHostAddress();
			}catch(Exception ex){
				return "";
			}
		}
		else if (name.equalsIgnoreCase("_slogan"))
		{
			return BIAS.getFormatter().formatMessage(23);
		}
		else if (name.equalsIgnoreCase("_serverstart"))
		{
			// _serverstart and _date both return epoch milliseconds as decimal text.
			return Long.toString(BIAS.getClock().getInitTime().getTime());	
		}
		else if (name.equalsIgnoreCase("_date"))
		{
			return Long.toString(BIAS.getClock().getTime().getTime());	
		}
		else if (name.equalsIgnoreCase("_charset"))
		{
			return BIAS.getFormatter().formatMessage(0);
		}
		else if (name.equalsIgnoreCase("_sysalert"))
		{
			try{
				// _sysalert takes the name of the first result found in the sysalerts topic; any
				// exception on the way yields an empty string.
				int streamid = BIAS.getHostApplication().getServices().getContentManagementService().getTopic("sysalerts").getId();
				String value = BIAS.getHostApplication().getServices().getContentManagementService().search(streamid).getContent(0).getName();
				if (value==null) return "";
				return value;
			}catch(Exception ex){
				return "";
			}
		}	
		else if (name.equalsIgnoreCase("_contservlet"))
			return getBIASProperty("bias.contman.url");
		else if (name.equalsIgnoreCase("_userservlet"))
			return getBIASProperty("bias.userstore.url");
		else if (name.equalsIgnoreCase("_siteservlet"))
			return getBIASProperty("bias.siteman.url");
		else if (name.equalsIgnoreCase("_inifile"))
			return BIAS.getIniFile();
		// Names matching no built-in fall through to a direct configuration lookup.
		return getBIASProperty(name);
	}

	private String getBIASProperty(String name)
	{
		BIAS.getConfiguration();
		return BIASConfiguration.getProperty(name);
	}	
}
