/*
 * Builds an iCalendar meeting request as text. The interface export builds a WebContent in memory
 * and passes it, with two empty attendee lists, to the full export. The full export writes the
 * calendar and event headers, then one ATTENDEE line per required and then optional user. It
 * follows with the organizer and fixed event properties, a reminder alarm, and the closing lines.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.app.contman.WebContent;
import bias.security.User;
import bias.security.UserList;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
  * Generates text for an Outlook meeting request in iCalendar format.
  *
  */
public class OutlookMeetingRequest implements ExportFormat {

	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
		WebContent content = new WebContent();
		content.setName("Test message for outlook");
		content.setDescription("Description for outlook meeting request");
		// Both lists are new and empty, so this path writes no ATTENDEE lines; the new writer
		// wraps out and is flushed by the full export.
		export(application, requester, new UserList(), new UserList(), content, new PrintWriter(out));
	}
	
  /**
   * Export in ical format
   * 
   * @param from
   *          who it is from (mailto will have their email address) 
   * @param req_attendees
   *          list of request attendees
   * @param opt_attendees
   *          list of the optional attendees
   * @param content
   *          the post
   * @param out
   *          where it should be written to
   * @throws Exception
   */
  public void export(Application application, User from, UserList req_attendees, UserList opt_attendees, WebContent content,
      PrintWriter out) throws Exception {
    
    // the header
    out.println("BEGIN:VCALENDAR");
    // The header values are constants, and METHOD:REQUEST marks the calendar as a request sent to
    // attendees.
    out.println("PRODID:-//Microsoft Corporation//Outlook 10.0 MIMEDIR//EN");
    out.println("VERSION:2.0");
    out.println("METHOD:REQUEST");
    out.println("BEGIN:VEVENT");

    // required attendees
    for (int i = 0; i < req_attendees.size(); i++) {
      
      User user = req_attendees.get(i);
      
      out.print("ATTENDEE;CN=\"");
      // CN is the quoted first and last name from the profile. For example, firstname A and
      // lastname B give ATTENDEE;CN="A B";ROLE=REQ-PARTICIPANT;RSVP=TRUE:MAILTO: followed by the
      // user's e-mail.
      out.print(user.getProfile().get("firstname"));
      out.print(" ");
      out.print(user.getProfile().get("lastname"));
      out.print("\";ROLE=REQ-PARTICIPANT;RSVP=TRUE:MAILTO:");
      out.println(user.getEmail());
    }

    // optional attendees
    for (int i = 0; i < opt_attendees.size(); i++) {
      
      User user = opt_attendees.get(i);
      
      out.print("ATTENDEE;CN=\"");
      out.print(user.getProfile().get("firstname"));
      out.print(" ");
      out.print(user.getProfile().get("lastname"));
      // The line has the same form as for required attendees; only ROLE differs.
      out.print("\";ROLE=OPT-PARTICIPANT;RSVP=TRUE:MAILTO:");
      out.println(user.getEmail());
    }

    // organiser & meeting description    
    out.print("ORGANIZER:MAILTO:");
    // Only from's e-mail is used, so from must not be null.
    out.println(from.getEmail());
    // TRANSP, SEQUENCE, CATEGORIES, PRIORITY and CLASS are fixed: the time shows as busy, this is
    // the first revision, and the event is public.
    out.println("TRANSP:OPAQUE");
    out.println("SEQUENCE:0");
    out.println("CATEGORIES:Office");
    out.print("SUMMARY:");
    // SUMMARY comes from the content heading.
    out.println(escape(content.getHeading()));
    out.println("PRIORITY:5");
    out.println("CLASS:PUBLIC");

    // alarm for meeting
    out.println("BEGIN:VALARM");
    // The negative duration fires the display alarm 15 minutes before the event starts.
    out.println("TRIGGER:-PT15M");
    out.println("ACTION:DISPLAY");
    out.println("DESCRIPTION:Reminder");
    out.println("END:VALARM");    
    
    out.println("END:VEVENT");
    out.println("END:VCALENDAR");
    // The writer is flushed but not closed, so the caller's writer and stream stay usable.
    out.flush();
  }

  /**
   * Escape the description string. Currently returns the value unchanged.
   */
  private String escape(String value) {
    return value;
  }

}
