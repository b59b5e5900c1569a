package bias.jsp.tagext;

import bias.app.contman.WebContent;

public interface ContentResult {
	/**
	 * Returns the item of the current loop step; may be null.
	 */
	public WebContent next() throws Exception;
/**
 * Returns the index of the currect loop step.
 */
	public int currentIndex() throws Exception;
/**
 * Returns the content query tag this tag is using.
 */
	public ContentQueryData getQueryTag() throws Exception;

	public boolean hasNext();
}
