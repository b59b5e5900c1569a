/*
 * Gives a WebContentList its own id, name and description, which ListGroup uses to find it and
 * ListIO writes as list attributes.
 */
package bias.app.lists;

import bias.app.contman.WebContentList;

/**
 * A named list of list items. Items are added with the inherited add methods; add(WebContentList)
 * appends every item of another list.
 *
 */
public class List extends WebContentList
{
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set, and separate from the ids of the items.
	 */
	private int id;
	private String name;
	private String description;

	public List()
	{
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

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	/**
	 * Returns the item at the given position. The list holds only ListItems, so the cast holds.
	 */
	public ListItem get(int index)
	{
		// getContent is inherited; an element that is not a ListItem makes this cast throw
		// ClassCastException.
		return (ListItem)getContent(index);
	}
}
