/*
 * Orders applications by the natural string order of their getDomain values.
 */
package bias.app;

class _SortByUrl
extends _AppListSortBy
{
	public _SortByUrl(boolean asc)
	{
		super(asc);
	}
	
	public int doCompare(Application oo1, Application oo2)
	{
		return oo1.getDomain().compareTo(oo2.getDomain());
	}
	
}
