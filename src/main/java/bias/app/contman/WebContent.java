/*
 * Holds one item's fields as a plain bean that ContentIO and ListIO fill and write field by field.
 * The key is always present and is read through getKey, which hasLink, getLink and shallowCopyTo
 * all use, so a subclass that hands out its own key is honoured throughout. Link state lives only
 * in the key's _linkto part, not in a field.
 */
package bias.app.contman;

import java.io.Serializable;
import java.util.Date;

/**
 * One content item of a topic. The name is the item's heading (stored as the message header),
 * the description its body text, the owner the name of the user who sent it. Size, MIME type and
 * file name describe the item's data; they are stored as the reserved key parts _size, _type and
 * _filename. Any other part of the key travels with the item.
 */
public class WebContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Key part naming the id of the item this one links to (same name as ContentKeys.KEY_LINKTO). */
	private static final String KEY_LINKTO = "_linkto";

	/**
	 * 0 until set; ContentIO writes it as it is, so 0 also reaches the XML.
	 */
	private int id;
	private String name;
	private String description;
	private Date date;
	private String owner;
	/**
	 * 0 for an item without data; ContentIO always writes it.
	 */
	private long size;
	private String type;
	private String contentName;
	private String resourcename;
	private ContentKey key = new ContentKey();

	public WebContent()
	{
	}

	/**
	 * Never null. Subclasses may hand out their own key instead, so code here reads the key
	 * through this method.
	 */
	public ContentKey getKey()
	{
		return key;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int value)
	{
		id = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	/**
	 * The heading is the name.
	 */
	public String getHeading()
	{
		return getName();
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date value)
	{
		date = value;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String value)
	{
		owner = value;
	}

	/**
	 * Size of the item's data in bytes.
	 */
	public long getSize()
	{
		return size;
	}

	public void setSize(long value)
	{
		size = value;
	}

	/**
	 * MIME type of the item's data, e.g. "text/plain"; null when unknown.
	 */
	public String getType()
	{
		return type;
	}

	public void setType(String value)
	{
		type = value;
	}

	/**
	 * File name of the item's data; null when the item has no file.
	 */
	public String getContentName()
	{
		return contentName;
	}

	public void setContentName(String value)
	{
		contentName = value;
	}

	public String getResourcename()
	{
		return resourcename;
	}

	public void setResourcename(String value)
	{
		resourcename = value;
	}

	/**
	 * Whether storing the item also indexes its description and key values for word search.
	 * False: items are indexed through the data added to text-searchable topics.
	 */
	public boolean getShouldIndex()
	{
		return false;
	}

	/**
	 * True when the key has a _linkto part.
	 */
	public boolean hasLink()
	{
		// Any value counts as a link, even one that is not a number.
		return getKey().getPart(KEY_LINKTO) != null;
	}

	/**
	 * The id of the linked item, read from the _linkto part.
	 */
	public int getLink()
	{
		// Call only when hasLink is true: a missing part makes Integer.parseInt throw
		// NumberFormatException, and so does a non-numeric value.
		return Integer.parseInt(getKey().getPart(KEY_LINKTO));
	}

	/**
	 * Copies every field into the target; the target then shares this item's key object.
	 */
	public void shallowCopyTo(WebContent target)
	{
		// Strings are immutable, but the Date object is shared, so changing the target's date
		// object in place changes this item's date too.
		target.id = id;
		target.name = name;
		target.description = description;
		target.date = date;
		target.owner = owner;
		target.size = size;
		target.type = type;
		target.contentName = contentName;
		target.resourcename = resourcename;
		// Uses getKey rather than the field, so a subclass's own key is what the target gets.
		target.key = getKey();
	}
}
