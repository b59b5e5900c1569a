/*
 * Writes every user returned by the realm's element manager as an address-book CSV. The output is
 * a fixed header row, then one row per user with name, e-mail, first name, last name and company.
 * A single OutlookAddressBookTextRecord is reused, and setUser reloads it for each user before its
 * getters are read. Every value goes through field, so commas or quotes inside a value don't shift
 * columns.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.security.User;
import bias.security.UserList;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class OutlookAddressBookTextFormatImpl implements ExportFormat {

  public OutlookAddressBookTextFormatImpl() {
  }

  /**
   * Export all users as an Outlook address book CSV text file
   * 
   * @param application
   * @param requester
   * @param props
   * @param out
   * @throws Exception
   */
  public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
    OutlookAddressBookTextRecord olf = new OutlookAddressBookTextRecord(application);
    PrintWriter pw = new PrintWriter(out);

    UserList users = application.getRealm().getElementManager().getUsers(false);

    pw.println("Name,E-mail Address,First Name,Last Name,Company");

    for (int i = 0; i < users.size(); i++) {
      // setUser must run before the getters, because it loads the attributes the profile-based
      // getters read.
      olf.setUser(users.get(i));
      pw.print(field(olf.getName()));
      pw.print(",");
      pw.print(field(olf.getEMail()));
      pw.print(",");
      pw.print(field(olf.getFirstName()));
      pw.print(",");
      pw.print(field(olf.getLastName()));
      pw.print(",");
      pw.println(field(olf.getCompany()));
    }

    // The writer is flushed but not closed, so out stays open for the caller.
    pw.flush();
  }

  /**
   * A CSV field: empty for a missing value, quoted (quotes doubled) when it holds a comma, a quote or a line break.
   */
  private static String field(String value) {
    if (value == null) {
      return "";
    }
    if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
      return value;
    }
    // For example, the value Smith, "Jr" is written as "Smith, ""Jr""": inner quotes are doubled
    // and the whole value is wrapped in quotes.
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }
}
