/*
 * Renders one month as an HTML table of whole Sunday-to-Saturday weeks, leaving the cells that
 * belong to the neighbouring months blank. setLinks may be called first to turn day numbers and
 * event names into links. writeMonth stores the year and month in fields and walks day by day from
 * the Sunday on or before the 1st. For each day of the month it fetches that day's items from the
 * content list and passes them to writeDayOfMonth, which reads those fields to build the day link.
 */
package bias.jsp.widgets;

import bias.app.contman.WebContentList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <b>Calendar widget.</b>
 * Draws the monthly calendar in html. 
 */
public class HTMLCalendar extends HTMLWidget {
	
	private String tableclass = "calendar";

	private String headerdateformat = "MMMM, yyyy";
	
	//
	// HREFS
	//

	private String date_href = null;		// if not null then will wrap the day to <a date_href?year=2003&month=12&day=12&....
	private String event_href = null;		// also wrap events will <a href="event_href?= name ...
	private String event_image = null;
	private String style_class_prefix = "cal"; // css name prefix
	
	/**
	 * Set href, image and style class
	 * @param datehref parametrized		<a date_href?year=2003&month=12&day=12&....
	 * @param eventhref param			<a href="event_href?= &topicid= &id=  ...
	 * @param eventimage
	 * @param styleclassprefix
	 */
	public void setLinks(String datehref ,String eventhref, String eventimage, String styleclassprefix) {
		 date_href = datehref;
		 event_href = eventhref;
		 event_image = eventimage;
		 style_class_prefix = styleclassprefix;
	}
	
	//
	// WORK
	//
	
	private int year;
	private int month;
	
	/**
	 * newMonth is 1-based, hence month - 1 for GregorianCalendar; calid becomes the topicid of the
	 * event links.
	 */
	public void writeMonth(int newYear, int newMonth, WebContentList data, int calid) throws Exception {
		year = newYear;
		month = newMonth;
		
		GregorianCalendar calmonth = new GregorianCalendar(year, month - 1, 1);
		Date startmonth = calmonth.getTime();
		calmonth.add(GregorianCalendar.MONTH, 1);
		// A cell is filled only if its day lies wholly between startmonth (00:00 on the 1st) and
		// endmonth (00:00 on the next month's 1st).
		Date endmonth = calmonth.getTime();
		
		//
		// CALCULATE DATE RANGE
		//
		
		SimpleDateFormat sdf = new SimpleDateFormat(headerdateformat);
		String header = sdf.format(startmonth);		// march 03
		
		GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);
		
		int dayofweek = cal.get(GregorianCalendar.DAY_OF_WEEK); // use during loop
		
		// DAY_OF_WEEK is 1 for Sunday, so stepping back dayofweek - 1 days reaches the Sunday that
		// opens the first row; March 2003 began on a Saturday (7), so the grid starts 6 days
		// earlier, on 23 February.
		if (dayofweek > 1) 
			cal.add(GregorianCalendar.DATE, -(dayofweek - 1));
		
		Date from = cal.getTime();
		
		
		dayofweek = calmonth.get(GregorianCalendar.DAY_OF_WEEK); // determine end
		// Extends the end to the Saturday on or after the next month's 1st: 1 April 2003 was a
		// Tuesday (3), so 4 days are added and the last row runs from 30 March to 5 April.
		if (dayofweek < 7)
			calmonth.add(GregorianCalendar.DATE,( 7 - dayofweek));
		
		Date to = calmonth.getTime();

		
		cal.setTime(from);
		Date curr = cal.getTime();		// will iterate it to reach the end(next)
		Date next = null;
		
		println("<table class=\"" + style_class_prefix + "t\" class=\"" + tableclass + "\">");
		println("<tr><td class=\"" + style_class_prefix + "m\" colspan=\"7\">" + header + "</td></tr>");	// header month
		println("<tr>");
		
		print("  <td class=\"" + style_class_prefix + "d\">Sun</td>");			// header days
		print("  <td class=\"" + style_class_prefix + "d\">Mon</td>");
		print("  <td class=\"" + style_class_prefix + "d\">Tue</td>");
		print("  <td class=\"" + style_class_prefix + "d\">Wed</td>");
		print("  <td class=\"" + style_class_prefix + "d\">Thu</td>");
		print("  <td class=\"" + style_class_prefix + "d\">Fri</td>");
		println("  <td class=\"" + style_class_prefix + "d\">Sat</td>");
		println("</tr>");
		
		while (curr.getTime() < to.getTime()) {
			println("<tr>");
			
			for (int i=0; i<7; i++) {
				// dayofweek now holds the day of month of this cell, read before cal moves on to
				// the next day.
				dayofweek = cal.get(GregorianCalendar.DAY_OF_MONTH);
				
				// Adding by DATE keeps each step one calendar day even across daylight-saving
				// changes, so curr and next bound exactly one day.
				cal.add(GregorianCalendar.DATE, 1);
				next = cal.getTime();
				
				print("  <td width=\"14%\">");
				
				// write data in this cell
				if (curr.getTime() >= startmonth.getTime() && next.getTime() <= endmonth.getTime()) {

					writeDayOfMonth(dayofweek, getNoticesInRange(data, curr, next), calid);
				} else {
					writeEmptyMonth();	// not in this month so empty
				}
				
				println("</td>");
				curr = next;
			}

			println("</tr>");
		}
		
		println("</table>");
		flush();
		
	}
	
	//
	// WRITE MONTH DAY
	//
	
	private void writeEmptyMonth() throws Exception {
		print("&nbsp;");
	}
	
	/**
	 * Write table with a day of month and all events if any.
	 * @param date Day of month to write
	 * @param list List of events in this day.
	 * @throws Exception
	 */
	private void writeDayOfMonth(int date, WebContentList list, int topicid) throws Exception {
		print("<table class=\"" + style_class_prefix + "tdb\" cellspacing=\"0\" cellpadding=\"1\" height=\"100%\" width=\"100%\">");
		print("<tr height=\"25\"><td class=\"" + style_class_prefix + "dd\">");
		if (date_href != null) {
			// Uses the year and 1-based month stored by writeMonth.
			print("<a class=\"" + style_class_prefix + "href\" href=\"" + date_href + "?year=" + year + "&month=" + month + "&day=" + date + "\">"); 
		}
		print(Integer.toString(date));
		
		if (date_href != null) {
			print("</a>");
		}
		
		print("</td></tr><tr><td valign=\"top\">");
		
		for (int i=0; i<list.size(); i++) {
		
			if (event_href != null) {
				// The id comes from the content item, and topicid comes from writeMonth's calid.
				print("<a class=\"" + style_class_prefix + "href\" href=\"" + event_href + "?topicid=" + topicid + "&id=" + list.getContent(i).getId() + "\">"); 
			}
			print(list.getContent(i).getName());
			
			if (event_href != null) {
				print("</a>");
			}
			print("<br />");
		
		}
		
		print("&nbsp;</td></tr>");
		
		print("</table>");
	}
	
	//
	// MATH
	// 
	
	/**
	 * Get events after 'from' and before 'to' as subcollection.
	 * @param notices
	 * @param from
	 * @param to
	 * @return
	 */
	private WebContentList getNoticesInRange(WebContentList notices, Date from, Date to) {
		return notices.get(from, to);
	}
}
