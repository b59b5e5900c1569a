/*
 * Prints the result as a tiled table through HTMLTiledTable: a SimpleTableCellPrinter picks the
 * value for each cell and writeCell writes it as a td element.
 */
package bias.jsp.widgets.tickers;

import bias.app.contman.ContentTopic;
import bias.jsp.widgets.HTMLTiledTable;

/**
 * A table printer.
 * <br/>
 * A simple table of the heading, description, date, owner and id of each content item.
 */
public class SimpleTable extends BIASTicker {
	
	protected void doPrint() throws Exception {
		HTMLTiledTable writer=new HTMLTiledTable();
		writer.setWriter(super.getWriter());
		ContentTopic topic=this.getTopic();
		SimpleTableCellPrinter cellPrinter=new SimpleTableCellPrinter(this, topic.getProfile().getKeysAsStringArray());
		// The table counts cells, five to an item.
		writer.writeTable("tiledtable",null,null,-1,5,this.size()*5,cellPrinter);
	}

	/**
	 * A null value gives an empty cell; the writer is flushed after every cell.
	 */
	protected void writeCell(String value) {
		this.getWriter().print("<td>");
		if (value!=null) {
			this.getWriter().print(value);
		}
		this.getWriter().print("</td>");
		this.getWriter().flush();
	}
}
