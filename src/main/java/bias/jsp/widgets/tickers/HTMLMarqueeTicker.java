/*
 * Writes every item's configured property into one marquee element, separated by three
 * non-breaking spaces, and leaves the scrolling to the browser.
 */
package bias.jsp.widgets.tickers;

/**
 * A simple HTML Marquee using the browser's default behaviour.
 */

public class HTMLMarqueeTicker extends BIASTicker {
	@Override
	public void doPrint() throws Exception {
		htmlComment("from the content description field");
		println("<marquee>");
		for(int i=0; i<size(); i++) {
			print(getContent(i));
			println("&nbsp;&nbsp;&nbsp;");
		}
		println("</marquee>");
	}
}
