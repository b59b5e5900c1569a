/*
 * Builds a text filter chain from a delimited list of filter names, resolving each name against
 * the page context given to the constructor.
 */
package bias.jsp.tagext;

import bias.jsp.widgets.textfilters.BIASTextFilter;
import bias.jsp.widgets.textfilters.TextFilterPipe;

import jakarta.servlet.jsp.PageContext;

import java.util.StringTokenizer;

class _TextFilterPipe extends TextFilterPipe
{

  private PageContext pageContext = null; 

  public _TextFilterPipe(PageContext c)
  {
    this.pageContext = c;
  }
  @Override
  public void init(String match, String instructions) throws Exception
  {
    // Every character of instructions acts as a delimiter, so match "a|b" with "|" yields filters
    // a then b, in that order.
    StringTokenizer tok = new StringTokenizer(match, instructions);
    BIASTextFilter[] filters = new BIASTextFilter[tok.countTokens()];
    for(int i=0;tok.hasMoreTokens();i++)
    {
      filters[i] = TextFilterTag.find(pageContext, tok.nextToken());
    }
    super.setFilters(filters);
  }
}
