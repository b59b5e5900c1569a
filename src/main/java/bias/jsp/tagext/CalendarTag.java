/*
 * Renders one month as an HTML table of weeks and runs its body once for each day, acting as a
 * ContentResult whose current item is a WebContent dated to that day. doStartTag reads _year and
 * _month from the named query tag. init works out the displayed range and writes the header row,
 * and forwardToStart writes blank cells ahead of the 1st. Each forward step moves curr on by one
 * day, closes the previous cell, starts a new row at each week boundary, may write a day link, and
 * publishes that day's items under the request attribute name + ".qry". Once the month is done,
 * cleanUp pads the last row and closes the table.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarTag extends BIASBodyTagSupport implements ContentResult {
	
	private static final long serialVersionUID = 1L;
	private int currentIndex = 0; 
	private WebContent currentNotice = null;
	private String tableclass = "calendar";
	/**
	 * Year and month as passed to init, with the month counted from 1, as the month - 1
	 * conversions show.
	 */
	private int year, month;
	private String query;
	
	public String getQuery() {
		return query;
	}
	public void setQuery(String value) {
		this.query = value;
	}
	
	private String datelink = null;
	public void setDatelink(String value) {
		this.datelink = value;
	}
	
	private String style_class_prefix = "cal";
	public void setStyleclassprefix(String value) {
		this.style_class_prefix = value;
	}
	
	private String name = null;
	
	/** @ms.attributedef 
	 	 description="contains the query object in Java."
	 */
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

	private String onError = null;
	
	/** @ms.attributedef
	 	description="Run a nested action tag when an exception occurs."
	 	sourcetag="ActionTag"
 	*/
	
	public void setOnerror(String value) {
		this.onError = value;
	}
	
	
	// -------------------------------------
	
	private Date endofweek;
	private Date to; 		// Last date of the displayed range
	
	/* 
	
	    total range = [from, to] inclusive 
		month range = [start of month, end of month] inclusive
	*/
	
	private Date from;
	private Date curr; 	    // Current start date for search
	
	/**
	 * Collects the query result items dated from curr up to the start of the next day, sorted by
	 * date. If curr is not yet set, it returns an empty list.
	 */
	private WebContentList getNoticesInRange() throws Exception {

		if (curr == null)
			return new WebContentList();

		ContentQueryData queryTag = this.getQueryTag();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(this.curr);
		cal.add(Calendar.DATE, 1);
		WebContentList data = queryTag.getResult().get(this.curr, cal.getTime());
		data.sortByDate(true);
		return data;
	}
	
	/* 
	
	Pre:
		Requires _year and _month to be available from the query.
	
	*/
	
	public int doStartTag() throws JspTagException {
		try {			
			currentIndex = 0;
			// The month comes from the query counted from 1. Both values must be present, or the
			// exception path is taken.
			init(getQueryTag().assertInt("_year"), getQueryTag().assertInt("_month"));			
			if (hasNext()) {
				this.currentNotice = forward();
				currentIndex++;
				return EVAL_BODY_INCLUDE;
			} else {
				cleanUp();
				return SKIP_BODY;
			}
			
		}  catch (Exception ex) {
			// Records the failure for the action named by onError, then reports it as an HTML
			// comment and skips the body.
			ActionErrorTag.setException(this.pageContext, this.onError ,ex);
			super.error(ex, true, false); 
			return SKIP_BODY;
		}
	}
	
	public int doAfterBody() throws JspTagException {
		try {
			// Each further body pass moves to the next day. A null result means the month is
			// finished and the table is closed.
			this.currentNotice = forward(); 
			if (currentNotice != null)
				return EVAL_BODY_AGAIN;
			cleanUp();
			return SKIP_BODY;
			
		} catch(Exception ex) {
			ActionErrorTag.setException(this.pageContext, this.onError ,ex);
			super.error(ex, true, false); 
			return SKIP_BODY;
		}			
	}

	public WebContent next() {
		return this.currentNotice;
	}
	
	/**
	 * The day is advanced before hasNext is checked, so the step past the month's last day returns
	 * null without writing a cell.
	 */
	private WebContent forward() throws Exception {
				
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(this.curr);
		cal.add(Calendar.DATE, 1);		
		this.curr = cal.getTime();
		
		if (!this.hasNext())
			return null;			

		println("  </td>");
			
		// Example: for a month whose 1st is a Wednesday, endofweek starts at the following Sunday,
		// the 5th. The 5th therefore opens a new row, and endofweek moves on to the 12th.
		if (this.curr.getTime() >= this.endofweek.getTime()) {
			cal.setTime(this.endofweek);
			cal.add(Calendar.DATE, 7);
			this.endofweek = cal.getTime();			
			println("</tr>");
			println("<tr>");
		} 
		
		println("  <td class=\"" +  style_class_prefix + "tdb\">");
		
		// Day links carry the four-digit year and the zero-padded two-digit month and day as query
		// parameters, and show the two-digit day as the link text.
		if (this.datelink != null) {	
			
			SimpleDateFormat dd = new SimpleDateFormat("dd");	
			SimpleDateFormat MM = new SimpleDateFormat("MM");
			SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
			
			println("<a href=\"" + this.datelink +
			"?year=" + yyyy.format(this.curr) + 
			"&month=" + MM.format(this.curr) +  
			"&day=" + dd.format(this.curr) +
			"\">" + dd.format(this.curr) + "</a>");
		}		
		
		WebContent next = new WebContent();		
		
		next.setDate(this.curr);
		WebContentList contentResult = this.getNoticesInRange();
		
		// Wraps the day's items in a fresh query holder, using the parameters found for the same
		// query name. Nested tags can then read the day's items from the request attribute named
		// name + ".qry".
		ContentQueryTag cqt = new ContentQueryTag();
		cqt.setPageContext(this.pageContext);
		TagParamsFacade tpf = TagParamsTag.find(this, this.pageContext.getRequest(), this.query);
		ContentQueryData tag = new ContentQueryData(
			getApp(),
			tpf,
			contentResult, 
			null,
			cqt, 
			contentResult.size());
		
		this.pageContext.getRequest().setAttribute(this.getName() + ".qry", tag);		
		return next;
	}
	
	public int currentIndex() {
		return this.currentIndex;
	}

		
	public ContentQueryData getQueryTag() throws Exception {
		return ContentQueryTag.getQueryTag(this.pageContext, query);		
	}	

	/* True while the current date has not passed the displayed month. */
	
	public boolean hasNext() {	 	
		// After init, curr is the last day of the previous month, which passes through the
		// earlier-year or the earlier-month test. On the 1st of the following month the month test
		// fails; for December, the following January fails on the year test.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(this.curr);
		
		if (cal.get(Calendar.YEAR) < this.year) 
			return true; 

		if  (
				( (this.month - 1) >= cal.get(Calendar.MONTH) ) && 
				(cal.get(Calendar.YEAR) <= this.year)
			) return true;
			
		return false;
	}	
	
	public void init(int _year, int _month) throws Exception {

		
		this.year = _year;
		this.month = _month;

		// calmonth starts at the 1st of the displayed month and is then moved to the 1st of the
		// next month for working out the end of the range.
		GregorianCalendar calmonth = new GregorianCalendar(year, this.month-1, 1); 
		Date startmonth = calmonth.getTime();
		calmonth.add(Calendar.MONTH,1); 		
		/* now advances the month to get the start and ending dates 
		   for the displayed (total range) for sundays and saturdays */

		GregorianCalendar cal = new GregorianCalendar(year, this.month-1, 1);
		int dayofweek = cal.get(Calendar.DAY_OF_WEEK);

		// Moves back to the Sunday on or before the 1st. For example, a Wednesday 1st (day 4)
		// moves back 3 days.
		if (dayofweek > Calendar.SUNDAY)
			cal.add(java.util.Calendar.DATE,-(dayofweek - 1));
		
		this.from = cal.getTime();
		
		cal.add(Calendar.DATE, 7);
		this.endofweek = cal.getTime();

		dayofweek = calmonth.get(Calendar.DAY_OF_WEEK);

		// Moves the end to the Saturday of the week holding the next month's 1st; a Monday 1st
		// (day 2) gains 5 days. If that 1st is a Sunday, the end is the displayed month's last
		// day, a Saturday.
		if (dayofweek < Calendar.SATURDAY && dayofweek > Calendar.SUNDAY) 
			calmonth.add(java.util.Calendar.DATE, 7 - dayofweek);
		else if (dayofweek == Calendar.SUNDAY)
			calmonth.add(java.util.Calendar.DATE, -1);
		// else saturday

		this.to = calmonth.getTime();		
		cal.setTime(startmonth);
		cal.add(java.util.Calendar.DATE, -1);
		// curr starts on the day before the 1st, so the first forward call lands on the 1st.
		this.curr = cal.getTime();
		
		println("<table class=\"" +  style_class_prefix + "t\" class=\"" + this.tableclass + "\">");
		println("<tr>");
		print("  <td class=\"" +  style_class_prefix + "d\">Sun</td>");
		print("  <td class=\"" +  style_class_prefix + "d\">Mon</td>");
		print("  <td class=\"" +  style_class_prefix + "d\">Tue</td>");
		print("  <td class=\"" +  style_class_prefix + "d\">Wed</td>");
		print("  <td class=\"" +  style_class_prefix + "d\">Thu</td>");
		print("  <td class=\"" +  style_class_prefix + "d\">Fri</td>");        		
		// The Sat header cell is left open here; forwardToStart closes it together with the header
		// row.
		println("  <td class=\"" +  style_class_prefix + "d\">Sat");		
		forwardToStart();
	}

	private void forwardToStart() throws Exception {

		GregorianCalendar monthstart = new GregorianCalendar(this.year,this.month - 1,1);
		GregorianCalendar cursor = new GregorianCalendar();
		cursor.setTime(from);
		// Always true, since from is on or before the 1st.
		if (cursor.getTime().getTime() <= monthstart.getTime().getTime())
		{
			cursor.add(java.util.Calendar.DATE,1);
			println("  </td>");
			println("</tr>");
			println("<tr>");
			// Writes one blank cell for each day from the day after from up to the 1st. For a
			// Wednesday 1st that makes three cells, so the 1st falls in the fourth column.
			while (cursor.getTime().getTime() <= monthstart.getTime().getTime())
			{		
				print("  <td class=\"" +  style_class_prefix + "tdb\">");
				cursor.add(java.util.Calendar.DATE,1);
			}	
		}
	}

	private void cleanUp() throws Exception {
	
		// Because months here count from 1, this.month used as a calendar month index names the
		// month after the displayed one. December rolls over to January of the next year through
		// the calendar's lenient handling.
		GregorianCalendar cursor = new GregorianCalendar(this.year,this.month, 1);
		GregorianCalendar monthend = new GregorianCalendar();
		monthend.setTime(to);
		int dayofweek = cursor.get(Calendar.DAY_OF_WEEK);
		// When the next month starts on a Sunday, the last row is already full and only the
		// closing tags are written.
		if (dayofweek != Calendar.SUNDAY)
		{
			cursor.add(java.util.Calendar.DATE,-1);
			// Pads from the day after the month's last day up to to. For example, a next month
			// starting on a Wednesday gets four blank cells, Wednesday to Saturday.
			while (cursor.getTime().getTime() < monthend.getTime().getTime())
			{			
				println("</td>");
				print("  <td class=\"" +  style_class_prefix + "tdb\">");
				cursor.add(java.util.Calendar.DATE,1);
			}	
		}	
		println("</td>");
		println("</tr>");
		println("</table>");
		
	}

	private void print(String msg) throws Exception {
		this.pageContext.getOut().print(msg);
	}
	private void println(String msg) throws Exception {
		this.pageContext.getOut().println(msg);
	}
	
	
}
