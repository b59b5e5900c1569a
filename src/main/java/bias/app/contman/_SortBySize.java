/*
 * Orders items by numeric size, smaller first before _WCSortBy applies direction; equal sizes give
 * 0.
 */
package bias.app.contman;

class _SortBySize extends _WCSortBy {
	public _SortBySize(boolean asc) {
		super(asc);
	}

	public int doCompare(WebContent oo1, WebContent oo2) {
		if (oo1.getSize() > oo2.getSize())
			return 1;
		else if (oo2.getSize() > oo1.getSize())
			return -1;
		else
			return 0;
	}

}
