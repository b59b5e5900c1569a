package bias.jsp.widgets;

public interface TiledTableEventHandler {

	public void writeCell(int rowif, int colid, int itemid) throws Exception;
}
