/*
 * Adds to the inherited resource the fields that ContentIO reads and writes for a topic: the
 * owning service's type, whether added data is indexed, and the profile of key part names.
 */
package bias.app.contman;

import bias.security.Resource;

/**
 * A content stream: a named topic of the application holding content items. Id, name and
 * description come from the resource; when the topic is protected it is stored as a realm
 * resource under its topic id.
 * <p>
 * The type names the service that owns the topic ("cnt" content, "lst" list, "oms" order
 * process, "cht" chat room, ...). The profile holds the key part names the topic's items carry,
 * each part valued with its own name.
 */
public class ContentTopic
extends Resource
{
	private static final long	serialVersionUID	= 1L;
	private String		type;
	/**
	 * False until set, so a new topic is not text-searchable.
	 */
	private boolean		textSearchable;
	/**
	 * Created with the topic and never replaced, since there is no setter, so callers fill it in
	 * place, as ContentIO.readParts does.
	 */
	private ContentKey	profile = new ContentKey();
	private String		realm;

	public ContentTopic()
	{
	}

	public String getType()
	{
		return type;
	}

	public void setType(String value)
	{
		type = value;
	}

	/**
	 * True when the data added to the topic's items is indexed for word search.
	 */
	public boolean getTextSearchable()
	{
		return textSearchable;
	}

	public void setTextSearchable(boolean value)
	{
		textSearchable = value;
	}

	/**
	 * Never null.
	 */
	public ContentKey getProfile()
	{
		return profile;
	}

	/**
	 * The realm (application name) the topic belongs to.
	 */
	public void setRealm(String value)
	{
		realm = value;
	}
}
