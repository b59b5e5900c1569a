/*
 * List entries are content items whose list-specific data lives in key parts. getInfo and
 * getPosition read those parts, setPosition writes the position, and the copying constructor turns
 * a plain content item into a list entry.
 */
package bias.app.lists;

import bias.app.contman.WebContent;

/**
 * One entry of a list. The extra information and the position within the list are kept as the
 * key parts "_info" and "_position" (a list topic's profile also holds "_visible").
 *
 */
public class ListItem extends WebContent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Key part names under which the entry's extra information and its position are stored in the
	 * content key.
	 */
	private static final String KEY_INFO = "_info";
	private static final String KEY_POSITION = "_position";

	public ListItem()
	{
	}

	/**
	 * Builds a list item from a content item: its fields and key parts are copied.
	 */
	public ListItem(WebContent content)
	{
		content.shallowCopyTo(this);
	}

	/**
	 * Gets the extra information of the item; null when it has none.
	 */
	public String getInfo()
	{
		return getKey().getPart(KEY_INFO);
	}

	/**
	 * Gets the position of the item in its list, counted from 0.
	 */
	public int getPosition()
	{
		try
		{
			return Integer.parseInt(getKey().getPart(KEY_POSITION));
		}
		catch (Exception ex)
		{
			// -1 is returned when the position part is missing or unparseable.
			return -1;
		}
	}

	/**
	 * Sets the position of the item in its list; it is kept in the key, so it is stored with the
	 * other key parts.
	 */
	public void setPosition(int value)
	{
		// The position is stored as decimal text, the form getPosition parses; for example, 4 is
		// stored as "4".
		getKey().addPart(KEY_POSITION, String.valueOf(value));
	}
}
