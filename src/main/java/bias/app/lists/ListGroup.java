/*
 * Keeps lists in an ArrayList and finds them by a linear scan of exact, case-sensitive names; add
 * and delete are synchronized on the group.
 */
package bias.app.lists;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All lists of an application, in the order they were added. List names are unique within the
 * group.
 *
 */
public class ListGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private java.util.List<List> lists = new ArrayList<List>();

	public ListGroup()
	{
	}

	/**
	 * Adds a list. A list with the same name as one already held replaces it in its place.
	 */
	public synchronized void add(List value)
	{
		for (int i = 0; i < lists.size(); i++)
		{
			// A list without a name never matches, e.g. adding two unnamed lists keeps both, while
			// adding a second "menu" puts it where the first one was.
			if (lists.get(i).getName() != null && lists.get(i).getName().equals(value.getName()))
			{
				lists.set(i, value);
				return;
			}
		}
		lists.add(value);
	}

	/**
	 * Removes the list with the given name; nothing happens when there is none.
	 */
	public synchronized void delete(String name)
	{
		List list = get(name);
		if (list != null)
		{
			lists.remove(list);
		}
	}

	/**
	 * Returns the list with exactly the given name, or null when there is none.
	 */
	public List get(String name)
	{
		for (List list : lists)
		{
			if (list.getName() != null && list.getName().equals(name))
			{
				return list;
			}
		}
		return null;
	}

	public List get(int index)
	{
		// Throws IndexOutOfBoundsException outside 0 to size()-1.
		return lists.get(index);
	}

	public int size()
	{
		return lists.size();
	}
}
