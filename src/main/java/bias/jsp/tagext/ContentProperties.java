/*
 * Turns a content item, or a whole query result, plus a property name into the string that a JSP
 * tag prints. Names starting with an underscore are matched case-insensitively against fixed
 * fields of the item, its topic or the query's paging data. Any other name is looked up in the
 * item's content key or, for a whole result, in the tag parameters. Most item values then pass
 * through an optional text filter via the typed filter overloads, which turn null into an empty
 * string. The parent result supplies the stream, application and content service for the
 * stream-level names.
 */
package bias.jsp.tagext;

import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.jsp.widgets.textfilters.BIASTextFilter;

import java.util.Date;

/**
 * @see bias.jsp.tagext.ContentQueryTag
 *
 */
public class ContentProperties
{
	private ContentProperties()
	{}

	/**
	 * Index -1 is passed on, so _index yields "-1" through these two overloads.
	 */
	public static String getProperty(WebContent notice, String property, BIASTextFilter filter, ContentResult parent, String def) throws Exception
	{
        return getProperty(notice, property, -1, filter, parent, def);
    }

	public static String getProperty(WebContent notice, String property, BIASTagSupport tag, ContentResult parent, String def) throws Exception
	{
        // Finds the text filter named by the tag's textfilter attribute in the page context, then
        // uses it like a filter passed in directly.
        BIASTextFilter filter = TextFilterTag.find(tag.getPageContext(), tag.getTextfilter());
		return getProperty(notice, property, -1, filter, parent, def);
	}

	/**
	 * Builds a link to one content item from the configured bias.contman.url, e.g. app shop, topic
	 * 4 and item 17 give that URL followed by ?_application=shop&_streamid=4&_id=17; the values
	 * are appended as they are.
	 */
	public static String getContentRef(String app, int topicid, int itemid)
	{
		StringBuffer sb = new StringBuffer();
		BIAS.getConfiguration();
		sb.append(BIASConfiguration.getProperty("bias.contman.url"));
        sb.append('?');
        sb.append("_application");
        sb.append('=');
        sb.append(app);
        sb.append('&');
        sb.append("_streamid");
        sb.append('=');
        sb.append(topicid);
        sb.append('&');
        sb.append("_id");
        sb.append('=');
        sb.append(itemid);
		return sb.toString();
	}

	/**
	 * Resolves one item property by checking the reserved names in a fixed order, then falls back
	 * to the item's key part of that name. A null property gives the item id, just like _id.
	 */
	public static String getProperty(WebContent notice, String property, int index, BIASTextFilter filter, ContentResult parent, String def) throws Exception
	{
		if (property == null)
		{ return filter(notice.getId(), filter); }

		if (property.equalsIgnoreCase("_id"))
        { return filter(notice.getId(), filter); }
        if (property.equalsIgnoreCase("_index"))
        { return filter(index, filter); }
		if (property.equalsIgnoreCase("_date"))
		{ return filter(notice.getDate(), filter); }
		if (property.equalsIgnoreCase("_owner"))
		{ return filter(notice.getOwner(), filter); }
		if (property.equalsIgnoreCase("_size"))
		{ return filter((int) notice.getSize(), filter); }
		if (property.equalsIgnoreCase("_filename"))
		{ return filter(notice.getContentName(), filter); }
		if (property.equalsIgnoreCase("_type"))
		{ return filter(notice.getType(), filter);  }
		if (property.equalsIgnoreCase("_heading"))
		{ return filter(notice.getHeading(), filter);  }
		if (property.equalsIgnoreCase("_description"))
		{ return filter(notice.getDescription(), filter);  }
		// _streamid, _resourcename and _userref return unfiltered values, and _streamid and
		// _contentref need a parent whose query tag has a stream object.
		if (property.equalsIgnoreCase("_streamid"))
		{ return Integer.toString(parent.getQueryTag().getStreamObject().getId()); }
		if (property.equalsIgnoreCase("_resourcename"))
		{ return notice.getResourcename(); }
		if (property.equalsIgnoreCase("_contentref"))
		{ return getContentRef(parent.getQueryTag().getApp().getName(), parent.getQueryTag().getStreamObject().getId(), notice.getId()); }
		if (property.equalsIgnoreCase("_userref"))
		{
			BIAS.getConfiguration();
			// The user store link names the file by the item's name, e.g. an item named photo.jpg
			// gives that URL followed by ?filename=photo.jpg.
			return BIASConfiguration.getProperty("bias.userstore.url")+"?filename="+notice.getName();
		}

		if (property.equalsIgnoreCase("_content"))
		{
			try
			{
				// Fetches the item's raw bytes from the application's content management service
				// by stream id and item id.
				byte[] data = parent.getQueryTag().getApp().getServices()
					.getContentManagementService()
					.getData(parent.getQueryTag().getStreamObject().getId(), notice.getId());
				// new String(byte[]) decodes the bytes with the platform default charset.
				return filter(new String(data), filter);
			}
			catch (Exception e)
			{
				// Any failure in fetching or filtering the content yields an empty string instead
				// of an exception.
				return "";
			}
		}

		if (property.equalsIgnoreCase("_keys"))
		{
			StringBuffer sb = new StringBuffer();
			// Lists the key's part names, each followed by a space, e.g. parts colour and size
			// give "colour size " in the key set's order.
			for (String s : notice.getKey().keySet())
			{
				sb.append(s);
				sb.append(' ');
			}
			return filter(sb.toString(), filter);
		}

		// Any other name is read as a key part; a missing part returns def as it is, without the
		// filter.
		String value = notice.getKey().getPart(property);
		if (value == null)
		{ return def; }
		return filter(value, filter);
	}

	/**
	 * Resolves a property of a whole query result. A closed query returns def for every property,
	 * including null. Otherwise null gives the topic name, reserved names give topic or paging
	 * data, and the rest come from the tag parameters.
	 */
	public static String getProperty(ContentTopic topic, ContentQueryData data, String property, String def) throws Exception
	{
		if (!data.isOpen())
		{ return def; }
		if (property == null)
		{ return topic.getName(); }

		if (property.equalsIgnoreCase("_application"))
		{ return data.getApp().getName(); }
		if (property.equalsIgnoreCase("_streamid"))
		{ return Integer.toString(topic.getId()); }
		if (property.equalsIgnoreCase("_streamname"))
		{ return topic.getName(); }
		if (property.equalsIgnoreCase("_streamtype"))
		{ return topic.getType(); }
		if (property.equalsIgnoreCase("_description"))
		{ return topic.getDescription(); }
		if (property.equalsIgnoreCase("_resourcename"))
		{ return topic.getResourcename(); }
		if (property.equalsIgnoreCase("_size"))
		{ return Integer.toString(data.size()); }
		if (property.equalsIgnoreCase("_sizetotal"))
		{ return Integer.toString(data.sizetotal()); }
		if (property.equalsIgnoreCase("_page"))
		{ return Integer.toString(data.getPage()); }
		if (property.equalsIgnoreCase("_pages"))
		{
			// Rounded up, e.g. 250 items with pagesize 100 gives 3 pages and 200 items 2.
			int result = (int)Math.ceil((double)data.sizetotal()/data.getPagesize());
			return Integer.toString(result);
		}
		if (property.equalsIgnoreCase("_pagesize"))
		{ return Integer.toString(data.getPagesize()); }
		// This name is matched only to return def.
		if (property.equalsIgnoreCase("_math:sum:retailvalue"))
			return def;

		String value = data.getParams().getParameter(property);
		if (value == null)
		{ return def; }
		// Tag parameter values are HTML-escaped before output, unlike the topic fields above.
		return escapeHtml(value);
	}

	/**
	 * Replaces the five HTML-significant characters with entities, e.g. a<b becomes a&lt;b. All
	 * other characters pass unchanged.
	 */
	private static String escapeHtml(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Without a filter, a date prints as its milliseconds since the epoch.
	 */
	public static String filter(Date value, BIASTextFilter textfilter) throws Exception
	{
		if (value == null)
		{ return ""; }

		if (textfilter == null)
		{ return Long.toString(value.getTime()); }
		return textfilter.filter(value);
	}
	
	public static String filter(String value, BIASTextFilter textfilter) throws Exception
	{
		value = notNull(value);

		if (textfilter == null)
		{ return value; }
		return textfilter.filter(value);
	}
	
	public static String filter(int value, BIASTextFilter textfilter) throws Exception
	{
		return Integer.toString(value);
	}
	
	public static String filter(double value, BIASTextFilter textfilter) throws Exception
	{
		if (textfilter == null)
		{ return Double.toString(value); }
		// ""+value gives the same text as Double.toString, so the filter sees the same string that
		// is returned when there is no filter.
		return textfilter.filter(""+value);		
	}

	private static String notNull(String value)
	{ return value == null ? "" : value; }
}
