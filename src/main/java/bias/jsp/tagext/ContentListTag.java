/*
 * Walks the WebContentList result of the query tag named by query, running the body once per item.
 * It exposes the current item and its position to nested tags through ContentResult. doStartTag
 * resets state and takes the first item, doAfterBody moves to the next, and the body stops when
 * the iterator runs out.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

import java.util.Iterator;

public class ContentListTag extends BIASBodyTagSupport implements ContentResult {
	/* Use this tag to browse WebContentLists */
	
	private String query = null;
	/**
	 * Starts at 1 for the first item; doStartTag resets it, as the container reuses the tag.
	 */
	private int currentIndex;
	
	public String getQuery() {
		return query;
	}
		
	public void setQuery(String value) {
		query = value;		
	}
	
	
	public int currentIndex() throws Exception {
		return currentIndex;
	}

	protected WebContent currentNotice = null;
	
	public WebContent next() {		
		return currentNotice;
	}	
	
	public boolean hasNext() {
		return (currentNotice!=null);
	}
	
	private WebContentList getNotices() throws Exception {
		return this.getQueryTag().getResult();
	}

	private Iterator notices = null;	
	public int doStartTag() throws JspTagException {
		try {			
			currentIndex = 0;
			// Cleared so that hasNext reports false after an empty result or a failed load.
			currentNotice = null;
			notices = this.getNotices().iterator();
			// An empty result skips the body with no current item.
			if (!notices.hasNext())
				return SKIP_BODY;
			currentIndex++;
			currentNotice = (WebContent)notices.next();
			return EVAL_BODY_INCLUDE;
		} catch (Exception ex) {
			// Reports the failure as an HTML comment without a stack trace and skips the body.
			super.error(ex,false,false);
			return SKIP_BODY;
		}
	}
	
	public int doAfterBody() throws JspTagException {  
		// Guards against doAfterBody running before any iterator was created.
		if(notices == null)
			return SKIP_BODY; 
			
		// With three items, the body runs three times, with currentIndex 1, 2 and 3.
		if (notices.hasNext()) {
			currentIndex++;
			currentNotice = (WebContent)notices.next();
			return EVAL_BODY_AGAIN;			
		} 
		else
			return SKIP_BODY;
	}

	public ContentQueryData getQueryTag() throws Exception {
		return ContentQueryTag.getQueryTag(this.pageContext, query);
	}
}
