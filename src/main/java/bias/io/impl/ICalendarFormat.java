/*
 * Writes iCalendar text from in-memory VCALENDAR and VEVENT objects. Printing a calendar emits the
 * header lines, prints each event in list order, and then closes the calendar. Every property goes
 * through println, which writes NAME:VALUE and drops null values, so an unset optional property
 * produces no line at all. Times are millisecond values rendered as UTC stamps by two
 * SimpleDateFormat instances held per object, so one ICalendarFormat should not be shared between
 * threads.
 */
package bias.io.impl;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * An implementation of the iCalendar specification.
 * 
 */
public class ICalendarFormat
{
	public ICalendarFormat()
	{
	}

	public void print(PrintWriter out, VCALENDAR cal)
	{

		println(out, "BEGIN", "VCALENDAR");
		// The version line is always the constant 2.0, whatever the calendar object holds.
		println(out, "VERSION", "2.0");
		println(out, "PRODID", cal.PRODID);
		println(out, "METHOD", cal.METHOD);
		Iterator<VEVENT> it = cal.events.iterator();
		while (it.hasNext())
		{
			VEVENT evt = it.next();
			print(out, evt);
		}
		println(out, "END", "VCALENDAR");
	}

	public void print(PrintWriter out, VEVENT event)
	{
		println(out, "BEGIN", "VEVENT");
		// The three times are primitive longs, so they are always written; an event whose time was
		// never set prints a time of 0 milliseconds.
		println(out, "DTSTART", formatDateTime(event.DTSTART));
		println(out, "DTEND", formatDateTime(event.DTEND));
		println(out, "UID", event.UID);
		println(out, "DTSTAMP", formatDateTime(event.DTSTAMP));
		println(out, "SUMMARY", event.SUMMARY);
		println(out, "END", "VEVENT");
	}

	private SimpleDateFormat sdf_date = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");

	// the "Z" suffix marks the time as UTC
	{
		// The instance initializer runs at construction after the field initializers, so both
		// formatters use UTC before any print call.
		sdf_date.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf_time.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private String formatDateTime(long date)
	{
		// Joins the date, a T, the time and a Z into a 16-character value of the form
		// yyyyMMddTHHmmssZ.
		return sdf_date.format(date) + "T" + sdf_time.format(date) + "Z";
	}

	private void println(PrintWriter out, String name, String value)
	{

		// Returning here prevents a NAME:null line for any property the caller left unset.
		if (value == null)
			return;

		out.print(name);
		out.print(':');
		out.println(value);
		// Flushing after every line sends output to the writer's target even if a later property
		// fails.
		out.flush();
	}

	// Property
	class VCALENDAR
	{
		String VERSION;
		String PRODID;
		String METHOD;
		/**
		 * Events print in insertion order.
		 */
		List<VEVENT> events = new ArrayList<VEVENT>();
	}

	// Property
	class VALARM
	{
		String TRIGGER;
		String ACTION = "DISPLAY";
		String DESCRIPTION = "Reminder";
	}

	class ATTENDEE
	{
		String CN; // Common Name
		String ROLE; // REQ-PARTICIPANT, OPT-PARTICIPANT, NON-PARTICIPANT, CHAIR
		String RSVP; // TRUE/FALSE
	}

	// Property
	class VCARD
	{
		String VERSION; // "2.1" for most mail clients
		String N; // Name (last;first)
		String FN; // Full name
		String ORG;
		String TITLE;
		String REV; // Revision date
	}

	/**
	 * The time fields hold milliseconds, in the form SimpleDateFormat.format accepts.
	 */
	class VEVENT
	{
		List<ATTENDEE> attendees = new ArrayList<ATTENDEE>(); // user or group
		VALARM alarm;

		String ORGANIZER_MAILTO;
		long DTSTART;
		long DTEND;
		String LOCATION;
		String TRANSP; // OPAQUE for "busy", TRANSPARENT for "available"
		String SEQUENCE; // start with 0
		String UID;
		long DTSTAMP; // Date time created, or last modified
		String CATEGORIES;
		String DESCRIPTION;
		String SUMMARY;
		String PRIORITY;
		String CLASS; // PUBLIC for shared events, PRIVATE for private ones
	}

}
