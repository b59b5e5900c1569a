/*
 * Base for the content widgets: a query tag passes its result in through setContent, after which
 * size, getContentItem and getContent read that list. print hands over to doPrint, which each
 * subclass overrides to write its own markup. Width, height, delay, style and property are plain
 * settings the subclasses read while printing.
 */
package bias.jsp.widgets.tickers;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.tagext.ContentProperties;
import bias.jsp.tagext.ContentQueryData;
import bias.jsp.tagext.ContentResult;
import bias.jsp.widgets.HTMLWidget;
import bias.jsp.widgets.textfilters.BIASTextFilter;

/**
 * A widget for displaying content items in a tickertape like manner.
 */
public class BIASTicker extends HTMLWidget implements ContentResult {
	private String style=null;
	public String getStyle() { return style; }
	public void setStyle(String value) { style=value; }
	String styleClassPrefix="ticker";
	public void setStyleClassPrefix(String value) { styleClassPrefix=value; }
	public String getStyleClassPrefix() { return styleClassPrefix; }
	private int delay=3000;
	public void setDelay(int value) { delay=value; }
	public int getDelay() { return delay; }
	private int height=200;
	public void setHeight(int value) { height=value; };
	public int getHeight() { return height; }
	private int width=200;
	protected WebContentList data;

	public void setWidth(int value) { width=value; }
	public int getWidth() { return width; }

	private ContentTopic topic=null;
	public ContentTopic getTopic() { return topic;}
	
	/**
	 * Reads data, which stays null until setContent has run, so setContent must come before any
	 * printing.
	 */
	public int size() {
		return data.size();
	}

	/**
	 * Name of the content property that getContent reads for each item; the default is the
	 * heading.
	 */
	protected String property="_heading";
	
	private ContentQueryData query;
	public void setProperty(String value) { property=value; }
	/**
	 * No iteration here: next gives null, currentIndex -1 and hasNext false whatever data holds.
	 */
	public WebContent next() throws Exception {
		return null;
	}
	public int currentIndex() throws Exception {
		return -1;
	}
	public ContentQueryData getQueryTag() throws Exception {
		return query;
	}
	public boolean hasNext() {
		return false;
	}
	/**
	 * Looks up the configured property of item index with no text filter, passing an empty string
	 * as the last argument.
	 */
	public String getContent(int index) throws Exception {
		return ContentProperties.getProperty(getContentItem(index),property,(BIASTextFilter)null,this,"");
	}
	public WebContent getContentItem(int index) {
		return data.getContent(index);
	}
	public final void setContent(ContentQueryData queryTag) {
		query=queryTag;
		data=queryTag.getResult();
		topic=queryTag.getStreamObject();
	}
	/**
	 * Final, so every subclass goes through doPrint; the default writes only an HTML comment
	 * naming the class.
	 */
	public final void print() throws Exception {
		doPrint();
	}
	protected void doPrint() throws Exception {
		super.println("<!-- incomplete: "+getClass().getName()+ " -->");
	}
}
