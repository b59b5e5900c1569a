package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

import java.util.Iterator;
import java.util.Stack;

/**
 * Shows the notices as a tree in a tabular HTML layout. Like for content loops, Users 
 * have to use this tag
 *
 *
 * @jsp.tag tag-class="bias.jsp.tagext.ContentTreeTag" name="treeview" body-content="scriptless"
 *
 **/

public class ContentTreeTag extends BIASBodyTagSupport implements ContentResult {

	/**
	 * Holds the sibling iterators of the ancestor levels. Its size is the depth of the current
	 * item and is used as its indent.
	 */
	private Stack stack = new Stack();

/**
 * Name of the tree
 *
 * @jsp.attribute
 *   required="false"
 *	 rtexprvalue="false"
 */

	private String name;

	public void setName(String newName) {
		name = newName;
	}


	public String getName() {
		return name;
	}

/**
 * View style of the tree
 */
 
	private String viewstyle;

	public void setViewstyle(String newViewstyle) {viewstyle = newViewstyle;}
	public String getViewstyle() {return viewstyle;}


/**
 * Fillter to be display between items at diffent levels
 *
 * @jsp.attribute
 *   required="false"
 *   rtexprvalue="true"
 */

	private String filler = "&nbsp;";

	public void setFiller(String value) {filler = value;}
	public String getFiller() {return filler;}


	private String query = null;

/**
 * @jsp.attribute
 *   description="The Content Query Tag from which the content is taken"
 *   rtexprvalue="true"
 */

	public String getQuery() {return query;}
	public void setQuery(String value) {query = value;}


/**
 * Returns the index of the currect loop step.
 */
	private int currentIndex = -1; 
	public int currentIndex() throws Exception { return currentIndex; }


	
/**
 * Content that will be returned in the loop
 */
	
	private WebContent currentNotice = null;
	public WebContent next() {
		return currentNotice;
	}

	public boolean hasNext(){
		return (currentNotice != null);
	}

	public ContentQueryData getQueryTag() throws Exception {
		return ContentQueryTag.getQueryTag(pageContext,query);
	}


	private  WebContentList getNotices() throws Exception {
		return getQueryTag().getResult();
	}


	private Iterator getRoots() throws Exception {
		return getLinksToCurrent(null);
	}

	// returns the items linked to the given one, or the unlinked ones when it is null
	private Iterator getLinksToCurrent(WebContent linkTo) throws Exception {
		// Each call scans the whole result, so the walk costs one full scan per item. Items whose
		// link matches no shown id are never reached.
		WebContentList result = new WebContentList();
		WebContent item;

		if (linkTo == null){
			for (int i = 0; i < getNotices().size(); i++) {
				item = getNotices().getContent(i);
				if (item.hasLink()==false)
					result.add(item);
			}
		}else{
			for (int i = 0; i < getNotices().size(); i++) {
				item = getNotices().getContent(i);
				if (item.hasLink()==true){
					if (item.getLink() == linkTo.getId())
						result.add(item);
				}
			}
		}
		return result.iterator();
	}

	/**
	* Implementation of custom tag methods, to control execution
	* of tag control flow and invocation of optional body content
	**/

	private Iterator notices = null;

	public int doStartTag() throws JspTagException {
		try {
			// A null current item makes moveNext start again from the roots.
			currentNotice = null;
			currentIndex = -1;

			if (moveNext()==false) return SKIP_BODY;

			currentIndex++;
			startTable();
			startItem(0);
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			super.error(e);
			return SKIP_BODY;
		}
	}



	/**
	 * Depth-first walk. The first call takes the roots; later calls descend to the children, else
	 * go to the next sibling, else pop back to the parent level's remaining siblings. It returns
	 * false when the root level is exhausted.
	 */
	private boolean moveNext() throws Exception {
		Iterator children;

		if (currentNotice == null){
			notices = getRoots();
			if (notices.hasNext()){
				currentNotice = (WebContent) notices.next();
				return true;
			}else{
				return false;
			}
		}else{	// currentNotice != null
			children = getLinksToCurrent(currentNotice);
			if (children.hasNext()){	// check if children available
				stack.push(notices);
				notices = children;	// go to children
				currentNotice = (WebContent) notices.next();
				return true;
			}else{	// no children available
				// check for brother available;
				while (true)
					if (notices.hasNext()){	// check if brother available
						currentNotice = (WebContent) notices.next();
						return true;
					}else{ // no brother available, gets parent level
						if (stack.size() > 0){
							notices = (Iterator)stack.pop();
						}else{
							return false;
						}
					}
			}
		}
	}


	public int doAfterBody() throws JspTagException {
		try {
			// The item's row is closed before moving on, so it is closed even when the walk ends
			// here.
			endItem();

			// prova se ancora c'è roba

			if (moveNext()==false) return SKIP_BODY;

			currentIndex++;
			// Roots get no filler cells, their children one, and so on.
			startItem(stack.size());
			return EVAL_BODY_AGAIN;
		} catch (Exception ex) {
			error(ex);
			return SKIP_BODY;
		}
	}


	public int doEndTag() throws JspTagException {
	    try {
			// currentIndex stays -1 when no root was found; then no table was opened, so none is
			// closed.
			if (currentIndex > -1)
				endTable();
		} catch (Exception ex) {
			error(ex); 
		}
	    return SKIP_BODY;
	}

	/**
	 * Each item is a row holding a nested table: one filler cell per level, then a full-width
	 * content cell.
	 */
	private void startItem(int indent) throws Exception {
		(pageContext.getOut()).print("<tr><td><table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\"><tr>");

		for (int i = 0; i < indent; i++){
			(pageContext.getOut()).print("<td nowrap>"+filler+"</td>");
		}
		(pageContext.getOut()).print("<td width=\"100%\">");
	}


	private void endItem() throws Exception {
		(pageContext.getOut()).println("</td></tr></table></td></tr>");
	}


	private void startTable() throws Exception {
		htmlComment(pageContext.getOut(),"BIAS CONTENT TREE");
		(pageContext.getOut()).println("<table border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
	}


	private void endTable() throws Exception {
		(pageContext.getOut()).print("</table>");
	}


}
