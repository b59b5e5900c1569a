/*
 * Orders applications by name, using String's natural lexicographic compareTo.
 */
package bias.app;

class _SortByName
extends _AppListSortBy
{
	public _SortByName(boolean asc)
	{
		super(asc);
	}
	
	public int doCompare(Application oo1, Application oo2)
	{
		return oo1.getName().compareTo(oo2.getName());
	}
	
}
