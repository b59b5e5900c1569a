/*
 * Prints one property of the current item of the nearest enclosing ContentResult tag, such as a
 * content list or calendar. The text is formatted by ContentProperties with the item's index, the
 * nearest text filter and a default. It is optionally stored in a page attribute named by id.
 */
package bias.jsp.tagext;

import bias.jsp.ThrowException;
import bias.jsp.widgets.textfilters.FilterException;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.Tag;

public class ContentItemTag extends BIASTagSupport {
	private static final long serialVersionUID = -3036975748233341311L;
	private String property = "_heading";
	private String def = "";
	public ContentItemTag() { }
	public String getProperty() { return property; }
	public void setProperty(String value) { this.property = value; }
	public String getDefault() { return def; }
	public void setDefault(String value) { this.def = value; }
	private ContentResult parent;	
	
	/**
	 * Searches up through the enclosing tags recursively. Reaching the top without a match is
	 * reported through ThrowException.
	 */
	private ContentResult findParent(Tag t) throws JspTagException {
		Tag tagparent = t.getParent();
		if (tagparent == null)
			ThrowException.contentItemParentNotFound(this.property);

		if (tagparent instanceof ContentResult)
			return (ContentResult) tagparent;
		else
			return this.findParent(tagparent);	
	}
	
	public int doStartTag() throws JspTagException {
		try {
			
			parent = this.findParent(this);
			// Nothing is printed when the parent has no current item, for instance inside a list
			// over an empty result.
			if (parent.hasNext()) {
				String value = ContentProperties.getProperty( 
					parent.next(),
					this.property, 
					parent.currentIndex(),
					TextFilterTag.find(this),
					parent,
					getDefault()
				);
				if (this.getId() != null)
					this.pageContext.setAttribute(this.getId(), value);
					
				this.pageContext.getOut().print(value);				
			}
		} catch(FilterException e) {
			// filtered out: nothing is printed
		} catch(Exception e) {
			// Any other failure is rethrown as a JspTagException.
			ThrowException.throwJspTagException(e);
		}
		return EVAL_BODY_INCLUDE;
	}
}
