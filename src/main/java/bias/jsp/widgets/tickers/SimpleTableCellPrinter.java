/*
 * Answers the tiled table's per-cell callbacks for SimpleTable and caches the current row's
 * content item, so the five columns of a row fetch it only once.
 */
package bias.jsp.widgets.tickers;

import bias.app.contman.WebContent;
import bias.jsp.widgets.TiledTableEventHandler;

class SimpleTableCellPrinter implements TiledTableEventHandler {
	private SimpleTable table;
	private int currentRow=-1;
	private WebContent cache;
	private String[] properties;

	public SimpleTableCellPrinter(SimpleTable table, String[] properties) {
		this.table=table;
		this.properties=properties;
	}
	
	public void writeCell(int row, int column, int tileid) throws Exception {
		// Assumes rows arrive in ascending order; a row at or below the cached one reuses the
		// cached item.
		if (row>currentRow) {
			cache=table.getContentItem(row);
			currentRow=row;
		}
		if (cache!=null) {
			table.writeCell(this.getPart(column,cache));
		} else {
			table.writeCell(null);
		}
	}
	
	/**
	 * Columns 0 to 4 give heading, description, date, owner and id; any other column gives null,
	 * which writes an empty cell.
	 */
	private String getPart(int index, WebContent cache) {
		switch(index) {
			case 0: return cache.getHeading();
			case 1: return cache.getDescription();
			case 2: return ""+cache.getDate();
			case 3: return cache.getOwner();
			case 4: return ""+cache.getId();
			default:
				break;
		}
		return null;
	}
}
