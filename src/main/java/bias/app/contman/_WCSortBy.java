/*
 * Base for every WebContent comparator here. compare swaps the two arguments when descending, then
 * delegates to the subclass's doCompare. Any exception from doCompare makes that pair compare as
 * equal (0). equals holds only for the same instance.
 */
package bias.app.contman;

import java.util.Comparator;

abstract class _WCSortBy implements Comparator<WebContent> {

	private boolean ascending;

	public _WCSortBy(boolean asc) {
		ascending = asc;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this;
	}

	public int compare(WebContent o1, WebContent o2) {
		WebContent oo1 = null;
		WebContent oo2 = null;

		if (ascending) {
			oo1 = o1;
			oo2 = o2;
		} else {
			oo1 = o2;
			oo2 = o1;
		}

		try
		{
			return doCompare(oo1, oo2);
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	protected abstract int doCompare(WebContent oo1, WebContent oo2);
}
