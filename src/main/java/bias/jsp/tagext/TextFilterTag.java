/*
 * Builds a text filter selected by viewstyle, initialises it with match and instructions in
 * doStartTag, and publishes it as a request attribute named name + ".tf". Other tags later
 * retrieve it through find, either by explicit name or via a tag's textfilter attribute, and call
 * its filter on the values they render. Until viewstyle names a known style, the filter is a
 * NullFilter that only turns values into strings.
 */
package bias.jsp.tagext;

import bias.jsp.ThrowException;
import bias.jsp.widgets.HTMLEmoticonFilter;
import bias.jsp.widgets.textfilters.BIASTextFilter;
import bias.jsp.widgets.textfilters.BreakFilter;
import bias.jsp.widgets.textfilters.CaseFilter;
import bias.jsp.widgets.textfilters.CurrencyFilter;
import bias.jsp.widgets.textfilters.DateFilter;
import bias.jsp.widgets.textfilters.FilterException;
import bias.jsp.widgets.textfilters.HTMLHighlightFilter;
import bias.jsp.widgets.textfilters.NoHTMLFilter;
import bias.jsp.widgets.textfilters.PercentageFilter;
import bias.jsp.widgets.textfilters.TruncateFilter;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

/**
Creates and initializes object which allows content to be filtered
*/
public class TextFilterTag extends BIASTagSupport
{	
	private String name;
	
	public void setName(String newName)
	{
		name = newName;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Pass-through default; an unrecognised viewstyle leaves whichever filter was set before.
	 */
	private BIASTextFilter filter = new NullFilter();
	
	public void setViewstyle(String value)
	{
		// Lower-casing makes style names case-insensitive; a null value would throw here.
		value = value.toLowerCase();
		if  (value.equals("emoticon"))
		{
			filter = new HTMLEmoticonFilter();
			return;
		}				
		if  (value.equals("highlight"))
		{
			filter = new HTMLHighlightFilter();
			return;
		}				
		if  (value.equals("date"))
		{
			filter = new DateFilter();
			return;	
		}	
		if  (value.equals("currency"))
		{
			filter = new CurrencyFilter();
			return;
		}
		if  (value.equals("case"))
		{
			filter = new CaseFilter();
			return;
		}
		if  (value.equals("truncate"))
		{
			filter = new TruncateFilter();
			return;
		}
		if  (value.equals("html"))
		{
			filter = new NoHTMLFilter();
			return;
		}
		if  (value.equals("pipe"))
		{
			// The pipe filter is built with the page context, which the JSP container sets before
			// calling attribute setters.
			filter = new _TextFilterPipe(pageContext);
			return;
		}
		if  (value.equals("percent"))
		{
			filter = new PercentageFilter();
			return;
		}
		if  (value.equals("break"))
		{
			filter = new BreakFilter();
			return;
		}
	}
	
	private String match = null;
	
	public void setMatch(String value)
	{
		match = value;
	}
	
	private String instructions = null;	
	
	public void setInstructions(String value)
	{
		instructions = value;
	}
	
	public String filterObject(Object value) throws FilterException
	{
		return filter.filter(value);
	}
	
	public int doStartTag() throws JspTagException
	{
		try
		{
			// can't check the match		
			filter.init(match,instructions);
			// Request scope lets any later tag in the same request find the filter by name; a null
			// name stores it under "null.tf".
			pageContext.getRequest().setAttribute(name + ".tf", filter);	
		}catch (Exception ex)
		{
			// Initialisation errors are reported through error(ex,false), and the body is still
			// included.
			super.error(ex,false);
		}	
		
		return EVAL_BODY_INCLUDE;
	}		
	
	public static BIASTextFilter find(BIASTagSupport tag) throws Exception
	{
		return find(tag.getPageContext(),tag.getTextfilter());
	}	
	
	public static BIASTextFilter find(PageContext context,String name)  throws Exception
	{
		// No name means no filter was requested, so null is returned; a name with nothing stored
		// goes to textFilterNotFound instead.
		if (name==null) return null;
		BIASTextFilter result =(BIASTextFilter)context.getRequest().getAttribute(name+".tf");
		if (result!=null) return result;
		ThrowException.textFilterNotFound(name);
		return null;
	}
}
