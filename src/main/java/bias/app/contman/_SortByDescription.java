/*
 * Orders items by description, lower-casing both before String.compareTo; _WCSortBy supplies
 * direction.
 */
package bias.app.contman;

class _SortByDescription extends _WCSortBy{
	public _SortByDescription(boolean asc) {
		super(asc);
	}
	public int doCompare(WebContent oo1, WebContent oo2) {
		return oo1.getDescription().toLowerCase().compareTo(oo2.getDescription().toLowerCase());
	}
}
