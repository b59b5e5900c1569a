/*
 * Orders applications by creation time in milliseconds, using explicit branches that return only
 * 1, -1 or 0.
 */
package bias.app;

class _SortByCreated
extends _AppListSortBy
{
	public _SortByCreated(boolean asc)
	{
		super(asc);
	}
	
	public int doCompare(Application oo1, Application oo2)
	{
		if (oo1.getCreated().getTime() > oo2.getCreated().getTime())
			return 1;
		else if (oo2.getCreated().getTime() > oo1.getCreated().getTime())
			return-1;
		return 0;
	}
	
}
