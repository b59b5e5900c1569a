/*
 * Orders items by owner, lower-casing both before String.compareTo; _WCSortBy supplies direction.
 */
package bias.app.contman;

class _SortByOwner extends _WCSortBy{
	public _SortByOwner(boolean asc) {
		super(asc);
	}

	public int doCompare(WebContent oo1, WebContent oo2) {
		return oo1.getOwner().toLowerCase().compareTo(oo2.getOwner().toLowerCase());
	}
}
