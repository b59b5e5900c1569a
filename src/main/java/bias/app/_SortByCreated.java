package bias.app;

class _SortByCreated
extends _AppListSortBy
{
	public _SortByCreated(boolean asc)
	{
		super(asc);
	}
	
	/**
	 * Compares creation times in milliseconds, earliest first. Equal times give 0.
	 */
	public int doCompare(Application oo1, Application oo2)
	{
		if (((Application)oo1).getCreated().getTime() > ((Application)oo2).getCreated().getTime())
			return 1;
		else if (((Application)oo2).getCreated().getTime() > ((Application)oo1).getCreated().getTime())
			return-1;
		return 0;
	}
	
}
