/*
 * Pass-through text filter: init ignores its arguments, and filter returns null for null content,
 * else the content's toString().
 */
package bias.jsp.tagext;

import bias.jsp.widgets.textfilters.BIASTextFilter;
import bias.jsp.widgets.textfilters.FilterException;

class NullFilter implements BIASTextFilter
{
	public void init(String match, String instructions){}
	
	public String filter(Object content) throws FilterException
	{
		if (content == null) return null;
		return content.toString();
	}
}
