/*
 * Exports a topic's contents as a three-column CSV of subject, start date and start time. The
 * topic id comes from the topicid property, the content management service returns the list, and
 * each item's name and date fill one quoted row.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.app.contman.WebContentList;
import bias.security.User;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Export events in text format that can be loaded by Outlook
 * 
 *
 */
public class OutlookCalenderTextFormatImpl implements ExportFormat {


  public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
    PrintWriter pw = new PrintWriter(out);
    
    int topicid = Integer.parseInt(props.getProperty("topicid"));
    WebContentList notices = application.getServices().getContentManagementService().search(topicid);
    
    // Both patterns use the JVM default time zone, unlike the UTC stamps in ICalendarFormat. For
    // example, a time of 14:07:09 gives 2:07:09 PM; the day has no leading zero while the month is
    // padded to two digits.
    SimpleDateFormat sdf = new SimpleDateFormat("d/MM/yyyy");    
    SimpleDateFormat stf = new SimpleDateFormat("h:mm:ss a");    
    pw.println("\"Subject\",\"Start Date\",\"Start Time\"");
    for (int i = 0; i < notices.size(); i++) {
      pw.print('"');
      pw.print(notices.getContent(i).getName());
      pw.print("\",\"");
      // The same date is read again for the time column, so date and time always describe one
      // instant.
      pw.print(sdf.format(notices.getContent(i).getDate()));
      pw.print("\",\"");
      pw.print(stf.format(notices.getContent(i).getDate()));
      pw.println('"');
    }
    pw.flush();
  }

}
