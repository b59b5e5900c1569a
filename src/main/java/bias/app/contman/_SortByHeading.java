/*
 * Orders items by heading, lower-casing both before String.compareTo; _WCSortBy supplies
 * direction.
 */
package bias.app.contman;

class _SortByHeading extends _WCSortBy{
	public _SortByHeading(boolean asc) {
		super(asc);
	}

	public int doCompare(WebContent oo1, WebContent oo2) {
		return oo1.getHeading().toLowerCase().compareTo(oo2.getHeading().toLowerCase());
	}
}
