/*
 * Prints one property of a named query's result, looked up through ContentProperties, and can also
 * store it as a page attribute under the tag id.
 */
package bias.jsp.tagext;

import jakarta.servlet.jsp.JspTagException;

/**
 * @see bias.jsp.tagext.ContentQueryTag
 */
public class ContentQueryInfoTag
    extends BIASTagSupport
{
    private String query;
    private String property;

	public void setQuery(String newName)
	{ query = newName; }

	public String getQuery()
	{ return query; }

	public String getProperty()
	{ return property; }
	public void setProperty(String value)
	{ property = value; }

    private String _def = "";
    private ContentQueryData contentQueryTag;

	public String getDefault()
	{ return _def; }
	public void setDefault(String value)
	{ _def = value;	}

    /**
     * Any failure in finding the query or reading the property, including a query that was never
     * stored, prints the default instead.
     */
    public int doStartTag() throws JspTagException
    {
        String result = null;

        try
        {
            contentQueryTag = ContentQueryTag.getQueryTag(pageContext, query);
            result = ContentProperties.getProperty(
                contentQueryTag.getStreamObject(), contentQueryTag, property, _def);
        }
        catch (Exception ex)
        { result = _def; }

        try
        {
        	pageContext.getOut().print(result);
        	// The value is also kept in page scope only when an id is set.
        	if (getId() != null)
        	{ pageContext.setAttribute(getId(), notNull(result)); }
        }
        catch (Exception ex)
        { super.error(ex, true); }

        return EVAL_BODY_INCLUDE;
    }
}
