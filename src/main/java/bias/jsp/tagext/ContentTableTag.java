package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

import java.util.Iterator;

/**
 * Shows the notices in a table. Like for calendar, Users have to use
 * this tag with iterator while looping through items using c forEach tag. 
 * An iterator can only be used for this tag at a time. Please keep in mind
 * that this tag will not implicitly put the current notice into the page scope.
 *
 * @jsp.tag tag-class="bias.jsp.tagext.ContentTableTag"
 * 	name="calendaritems"
 * 	body-content="scriptless"
 */

public class ContentTableTag extends BIASBodyTagSupport implements ContentResult {
	private String query = null;

/**
 * @jsp.attribute
 *   description="The Content Query Tag from which the content is taken"
 *   rtexprvalue="true"
 */

    public String getQuery() {return query;}
    public void setQuery(String value) {query = value;}


	/**
	 * Cells per row. setCols parses the attribute text, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private int cols = 3;

/**
 * @jsp.attribute
 *    description="Table Columns"
 *    rtexprvalue="true"
 */
	public void setCols(String value) {cols = Integer.parseInt(value);}

/**
 * Returns the index of the currect loop step.
 */
	private int currentIndex; 
	public int currentIndex() throws Exception { return currentIndex; }


/**
 * Content that will be returned in the loop
 */
	
	protected WebContent currentNotice = null;
	/**
	 * Returns the item already fetched for this step; it does not advance.
	 */
	public WebContent next() {
		return currentNotice;
	}


	public boolean hasNext() {
		return (currentNotice != null);
	}


/**
 * Returns the content query tag this tag is using.
 */

	public ContentQueryData getQueryTag() throws Exception {
		return ContentQueryTag.getQueryTag(pageContext, query);
	}


	private  WebContentList getNotices() throws Exception {
		return getQueryTag().getResult();
	}

	
	/**
	* Implementation of custom tag methods, to control execution
	* of tag control flow and invocation of optional body content
	**/

	private int currentcol = 1;

	private Iterator notices = null;

	public int doStartTag() throws JspTagException {
		try {
			currentcol = 1;
			currentIndex = 0;
			currentNotice = null;
			notices = getNotices().iterator();
			// An empty result skips the body and writes no row at all.
			if (notices.hasNext() == false) return SKIP_BODY;
			startCell();
			// With the field at 0, the first item gets index 1.
			currentIndex++;
			currentNotice = (WebContent) notices.next();
			return EVAL_BODY_INCLUDE;
		} catch (Exception ex) {error(ex); return SKIP_BODY; }
	}


	public int doAfterBody() throws JspTagException {
		try {
			// Each further item closes the previous cell before opening its own, so a cell is
			// always open while the body runs.
			if (notices.hasNext() == false) return SKIP_BODY;
			endCell();
			startCell();
			currentIndex++;
			currentNotice = (WebContent) notices.next();
			return EVAL_BODY_AGAIN;
		} catch (Exception ex) {error(ex); return SKIP_BODY; }
	}


	public int doEndTag() throws JspTagException {
	    try {
			// Closes the cell left open for the last item; an empty result opened none.
			if (currentIndex == 0) return SKIP_BODY;
			endCell();
			if (currentcol > 1){
				// Pads a partly filled last row with blank cells up to cols. For example, cols 3
				// and 4 items leave currentcol at 2, so two pad cells are added and the last
				// endCell closes the row.
				for (int i = currentcol; i < cols+1; i++) {
					startCell();
					(pageContext.getOut()).println("&nbsp;");
					endCell();
				}
			}
		} catch (Exception ex) {error(ex); }
	    return SKIP_BODY;
	}


	private void startRow() throws Exception {
		(pageContext.getOut()).println("<tr>");
	}


	private void endRow() throws Exception {
		(pageContext.getOut()).println("</tr>");
	}


	/**
	 * A row is opened only when the cell falls in column 1.
	 */
	private void startCell() throws Exception {
		if (currentcol == 1) startRow();
		(pageContext.getOut()).print("<td>");
	}


	/**
	 * Advances the column and closes the row after cols cells.
	 */
	private void endCell() throws Exception {
		(pageContext.getOut()).print("</td>");
		currentcol++;
		if (currentcol > cols) {
			endRow();
			currentcol = 1;
		}
	}
}
