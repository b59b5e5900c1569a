/*
 * Writes a planner grid: a header row with one column per day from the given date, then one row
 * per time slot from starthour. Each cell lists the headings of the content items dated within
 * that slot on that day. The setters must be called before write, and the items must be in
 * ascending date order because the slot lookup stops at the first item past the slot.
 */
package bias.jsp.widgets;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class HTMLDailyPlanner extends HTMLWidget {
	
	private String styleclass = "table";
	public void setStyleclassprefix(String value) {
		if (value != null)
			styleclass = value;
	}
	
	private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateformat = new SimpleDateFormat("EE, dd MMMM");
	
	private int periodtime = 30;
	public void setPeriodtime(int value) {
		periodtime = value;
	}
	
	private int periods = 20;	// 30 min * 20 ~ 10 hours
	public void setPeriods(int value) {
		periods = value;
	}
	
	private int days = 7;	// 1 week
	public void setDays(int value) {
		days = value;
	}
	
	private int starthour = 7;	// start from 07 o clock
	public static final long ONE_DAY = 86400000L; 
	public void setStarthour(int value) {
		starthour = value;
	}
	
	public void write(WebContentList data, Date dayFrom) throws Exception {
		GregorianCalendar datecal = getNearestDay(dayFrom);		// today, the nearest midnight
		dayFrom = datecal.getTime();							// 00:00 on the day
		datecal.add(GregorianCalendar.DATE, days);					// by the calendar, as a day may have 23 or 25 hours
		Date dayTo = datecal.getTime();
		datecal = getNearestDay(dayTo);								// almost last day in the table
		dayTo = datecal.getTime();									// 00:00 on the day
		datecal.setTime(dayFrom);									// date iterator for hours after
		
		GregorianCalendar timecal = new GregorianCalendar();
		timecal.setTime(datecal.getTime());
		timecal.set(GregorianCalendar.HOUR_OF_DAY, starthour);
		
		println("<table class=\"" + styleclass + "table\">");
		
		// days
		println(" <tr>");
		printCell("&nbsp;");
		while (datecal.getTime().getTime() < dayTo.getTime()) {
			printCell(dateformat.format(datecal.getTime()));
			datecal.add(GregorianCalendar.DATE, 1);
		}
		println(" </tr>");
		
		
		// main table
		timecal.setTime(dayFrom);
		timecal.set(GregorianCalendar.HOUR_OF_DAY, starthour);
		
		// periods + 1 rows are written, so with the defaults (starthour 7, periodtime 30, periods
		// 20) the rows start at 07:00, 07:30 and so on up to 17:00, which is 7:00 plus 20 × 30
		// minutes.
		for (int t=0; t<periods+1; t++) {
			
			
			println(" <tr>");
			printCell(timeformat.format(timecal.getTime()));		// time first
			
			// for each day of week
			datecal.setTime(timecal.getTime());
			// Each row restarts at this slot's time on the first day and steps one calendar day
			// per column.
			while (datecal.getTime().getTime() < dayTo.getTime()) {
				
				printCell(data, datecal.getTime().getTime(), datecal.getTime().getTime() + (periodtime * 60000));
				datecal.add(GregorianCalendar.DATE, 1);
			}
			
			timecal.add(GregorianCalendar.MINUTE, periodtime);
			println(" </tr>");
		}
		
		
		println("</table>");
		

	}
	
	/**
	 * Reused for every cell: getContentInPeriod clears and refills it, so its contents are valid
	 * only until the next cell is printed.
	 */
	private WebContentList periodOfData = new WebContentList();
	
	private void printCell(WebContentList input, long periodFrom, long periodTo) {
		getContentInPeriod(input, periodFrom, periodTo, periodOfData);
		
		if (periodOfData.size() > 0) {
			
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<periodOfData.size(); i++) {
				sb.append(periodOfData.getContent(i).getHeading());
				sb.append("<br />");
			}
			
			printCell(sb.toString());
			
		} else {
			printCell();
		}
	}

	
	private void printCell() {
		printCell("&nbsp;");
	}
	
	private void printCell(Object data) {
		
		// Exceptions from print are discarded, so a failed cell does not stop the rest of the
		// table.
		try {
			print("  <td>");
			print(data);
			println("</td>");
		} catch (Exception e) { }
	}
	
	private void getContentInPeriod(
		WebContentList input,
		long periodFrom,
		long periodTo,
		WebContentList result) {
		
		result.clear();
		
		for (int i=0; i<input.size(); i++) {
			WebContent current = input.getContent(i);
			
			// A slot takes items from periodFrom inclusive up to periodTo exclusive; items before
			// the slot are skipped, and the scan ends at the first item at or past periodTo.
			if (current.getDate().getTime() >= periodFrom) {
				
				if (current.getDate().getTime() >= periodTo)
					return;	// data is ordered by time
				
				result.add(current);
			}
		}
		
	}
	
	/**
	 * Truncates the date to 00:00:00.000 of the same day in the default time zone.
	 */
	private GregorianCalendar getNearestDay(Date date) {
		GregorianCalendar result = new GregorianCalendar();
		result.setTime(date);
		
		result.set(GregorianCalendar.HOUR_OF_DAY, 0);
		result.set(GregorianCalendar.MINUTE, 0);
		result.set(GregorianCalendar.SECOND, 0);
		result.set(GregorianCalendar.MILLISECOND, 0);
		
		return result;
	}

}
