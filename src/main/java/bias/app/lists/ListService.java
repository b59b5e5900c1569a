package bias.app.lists;

import bias.app.BIASService;

/**
 * List (menu) service. Each list is a named, ordered group of list items.
 *
 */
public interface ListService extends BIASService
{

	/**
	 * Returns all lists of the application.
	 */
	public ListGroup getAll() throws Exception;

	/**
	 * Returns the list with the given name.
	 */
	public List get(String name) throws Exception;

	/**
	 * Adds a list together with any items it holds.
	 */
	public void add(List list) throws Exception;

	/**
	 * Deletes the named list.
	 */
	public void delete(String name) throws Exception;

	/**
	 * Returns the names of all lists.
	 */
	public java.util.List<String> getNames() throws Exception;

	/**
	 * Adds an item to the end of the named list.
	 */
	public void addListItem(String streamname, ListItem item) throws Exception;

	/**
	 * Deletes the item with the given id from the named list.
	 */
	public void deleteListItem(String streamname, int id) throws Exception;

}
