/*
 * Orders items by date in milliseconds, earlier first, before _WCSortBy applies direction; equal
 * times give 0.
 */
package bias.app.contman;

class _SortByDate extends _WCSortBy {
	public _SortByDate(boolean asc) {
		super(asc);
	}

	public int doCompare(WebContent oo1, WebContent oo2) {
		if (oo1.getDate().getTime() > oo2.getDate().getTime())
			return 1;
		else if (oo2.getDate().getTime() > oo1.getDate().getTime())
			return -1;
		else
			return 0;
	}

}
