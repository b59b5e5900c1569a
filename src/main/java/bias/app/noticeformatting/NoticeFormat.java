/*
 * Serializable bean describing one notice format: a name and description identify it, page names
 * the formatting page, and properties carry settings specific to the format.
 */
package bias.app.noticeformatting;

import java.io.Serializable;
import java.util.Properties;

/**
 * A notice format: a named page (a JSP path without ".jsp") that formats a notice, with the
 * properties handed to the page along with the replacements.
 *
 */
public class NoticeFormat implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String page;
	/**
	 * Created together with the object and never replaced, since there is no setter; callers
	 * populate this same instance.
	 */
	private Properties properties = new Properties();

	public NoticeFormat()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	/**
	 * Gets the page path, without ".jsp".
	 */
	public String getPage()
	{
		return page;
	}

	public void setPage(String value)
	{
		page = value;
	}

	/**
	 * Gets the properties of the format; never null, and changes made to it are kept.
	 */
	public Properties getProperties()
	{
		return properties;
	}
}
