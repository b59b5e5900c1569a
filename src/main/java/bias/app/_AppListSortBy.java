/*
 * Base for application-list comparators. Subclasses supply an ascending doCompare, and compare
 * swaps the two arguments to get descending order.
 */
package bias.app;

import java.util.Comparator;

abstract class _AppListSortBy
implements Comparator<Application>
{
	private	boolean	ascending;

	public _AppListSortBy(boolean asc)
	{
		ascending = asc;
	}
	
	public boolean equals(Object obj)
	{
		return (obj == this);
	}
	
	public int compare(Application oo1, Application oo2)
	{
		try
		{
			return (ascending ? doCompare(oo1,oo2) : doCompare(oo2,oo1));
		}
		catch (Exception ex)
		{
		}
		// Reached only when doCompare throws, for example on a null name, so that pair sorts as
		// equal.
		return 0;
	}
	
	protected abstract int doCompare(Application oo1, Application oo2);
	
}
