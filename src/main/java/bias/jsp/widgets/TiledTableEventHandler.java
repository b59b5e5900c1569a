/*
 * Callback through which HTMLTiledTable writes each cell's full markup.
 */
package bias.jsp.widgets;

public interface TiledTableEventHandler {

	public void writeCell(int rowid, int colid, int itemid) throws Exception;
}
