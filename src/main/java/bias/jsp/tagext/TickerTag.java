package bias.jsp.tagext;

import bias.jsp.widgets.tickers.BIASTicker;
import bias.jsp.widgets.tickers.FadingScroller;
import bias.jsp.widgets.tickers.HTMLMarqueeTicker;
import bias.jsp.widgets.tickers.PauseTicker;
import bias.jsp.widgets.tickers.RSSWriter;
import bias.jsp.widgets.tickers.SimpleQuoteTicker;
import bias.jsp.widgets.tickers.SimpleTable;
import bias.jsp.widgets.tickers.UpDownScroller;

import jakarta.servlet.jsp.JspTagException;

/**
 * Displays a content query's results in an HTML format such that the overall set of results can be displayed
 * as if it were scrolling or marquee functionality 
 * <p><b>Attributes</b></p>
<table class=stdtable border="1" cellspacing=0>
  <tr> 
    <th>Attribute</th>
	<th>Type</th>
	<th>Required</th>
    <th>Runtime Expression Allowed</th>
	<th>Default value</th>	
    <th>Description</th>
  </tr>
  <tr> 
   <td>query</td>
    <td>String</td>
	<td>Yes</td>
    <td>Yes</td>
	<td>-</td>
    <td>Matches the id of a contentquery)</td>
 </tr>
  <tr> 
    <td>property</td>
    <td>String</td>
	<td>No</td>
    <td>Yes</td>
	<td>-</td>
    <td>Used to specify a property slot for each item which can if necessary be filtered as needed
 </tr>
  <tr> 
      <td>viewstyle</td>
    <td>String</td>
	<td>No</td>
    <td>No</td>
	<td>marquee</td>
    <td>Use one of the following to give a default view for the contents of the ticker:<br>
	<b>fading</b> - a scrolling list of items that scroll up and down in a recycling fading display<br>
	<b>updown</b> - a dual ticker in which one item scrolls up after being displayed long enough from a previous scroll down<br>
	<b>marquee</b> (default) -standard scrolling marquee with pause ability<br>
	<b>rss2</b>-all items are wrapped in a simple RSS 2.0 feed and dropped into the results queue<br>
	<b>simpletable</b>-displays items in a bordered table with alternate row color<br>
	<b>simple</b> - simple table with alternate row styles
 </tr>
  <tr> 
    <td>style</td>
    <td>String</td>
	<td>No</td>
    <td>Yes</td>
	<td>-</td>
    <td>Uses a CSS to allow style settings to be passed to tags. Styles can be cascaded both 
      by searching html elements for matching styles then checking the actual style 
      class for a match on the class. In this way, a single style can be manipulated 
      easily if necessary.</td>
 </tr>
  <tr> 
    <td>width</td>
    <td>Integer</td>
	<td>No</td>
    <td>Yes</td>
	<td>200</td>
    <td>Width of widget in pixels</td>
 </tr>
  <tr> 
   <td>height</td>
    <td>Integer</td>
	<td>No</td>
    <td>Yes</td>
	<td>200</td>
    <td>Height of widget in pixels</td>
 </tr>
  <tr> 
   <td>delay</td>
    <td>Integer</td>
	<td>No</td>
    <td>Yes</td>
	<td>3000</td>
    <td>Delay in milliseconds between the scrolling of items in the ticker</td>
 </tr>
 <tr> 
   <td>styleclassprefix</td>
    <td>String</td>
	<td>No</td>
    <td>Yes</td>
	<td>ticker</td>
    <td>Use to modify the scope of the style classes used in the theme that will be used by this tag</td>
 </tr>
</table>
 <br> 
  <em>This is a child tag</em> 
  <p> <strong><em><br>
	Parent tag<br>
    <font size="2">1/ contentQuery </font> <br>
   </em></strong></p>
<p><b>Example<br>
  </b></p>
<p><font size="1"><font color="#008000">&lt;bb:tickerTag name="liveQuotes" query="quote" 
  property="changeimage" /&gt;</font></font> </p>
 <p><strong>See also<br>
  </strong></p>
<p>contentquery, content</p>


*/
public class TickerTag extends BIASTagSupport
{		
	private String query = null;
	
	public String getQuery()
	{
		return query;
	}
	
	public void setQuery(String value)
	{
		query = value;
	}		
		
	private String property;
	private String style;
	
	public String getProperty()
	{
		return property;
	}
	
	public void setProperty(String value)
	{
		property = value;
	}
	
	public String getStyle()
	{
		return style;
	}
	
	public void setStyle(String value)
	{
		style = value;
	}
		
	/**
	 * The delay is in milliseconds, and width and height are in pixels.
	 */
	private int delay = 3000;
	
	public void setDelay(int value)
	{
		delay = value;
	}
	
	private int height = 200;
	
	public void setHeight(int value)
	{
		height = value;
	}
	
	private int width = 200;
	
	public void setWidth(int value)
	{
		width = value;
	}
	/**
	 * Prefix for the style classes the widget uses.
	 */
	private String styleclassprefix = "ticker";
	
	public void setStyleClassPrefix(String value)
	{
		styleclassprefix = value;
	}	
	
	public String getStyleClassPrefix()
	{
		return styleclassprefix;
	}
	
	/**
	 * The marquee ticker is used when viewstyle is not given or not recognised.
	 */
	private BIASTicker widget = new HTMLMarqueeTicker();
	private ContentQueryData queryTag;
	
	/**
	 * Names are matched case-insensitively, and an unknown name keeps the current widget.
	 */
	public void setViewstyle(String value)
	{
		if  (value.equalsIgnoreCase("simple"))
		{
			widget = new SimpleQuoteTicker();
			return;
		}
		if  (value.equalsIgnoreCase("marquee"))
		{
			widget = new HTMLMarqueeTicker();
			return;
		}		
		if  (value.equalsIgnoreCase("updown"))
		{			
			widget = new UpDownScroller();
			return;
		}
		if  (value.equalsIgnoreCase("pause"))
		{
			widget = new PauseTicker();
			return;
		}	
		if  (value.equalsIgnoreCase("fading"))
		{	
			widget = new FadingScroller();
			return;
		}	
		if  (value.equalsIgnoreCase("rss2"))
		{	
			widget = new RSSWriter();
			return;
		}
		if  (value.equalsIgnoreCase("simpletable"))
		{	
			widget = new SimpleTable();
			return;
		}
	}
	
	/**
	 * Looks up the content query by its id and passes every setting to the widget, which then
	 * writes to the page output.
	 */
	public  int doStartTag() throws JspTagException
	{
		try{
			// If this lookup throws, nothing is printed and the failure goes to error.
			queryTag = ContentQueryTag.getQueryTag(pageContext,query);
			// chain objects	
			widget.setWriter(pageContext.getOut());
			widget.setApplication(queryTag.getApp());
			if (property != null) widget.setProperty(property);
			widget.setStyle(style);
			widget.setContent(queryTag);
			widget.setDelay(delay);
			widget.setHeight(height);
			widget.setWidth(width);
			widget.setStyleClassPrefix(styleclassprefix);
			// print must come last because it renders with whatever settings have been applied by
			// then.
			widget.print();
		}catch(Exception ex){
			super.error(ex);
		}		
					
		return EVAL_BODY_INCLUDE;
	}
}
