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
      olf.setUser(users.get(i));
      pw.print(olf.getName());
      pw.print(",");
      pw.print(olf.getEMail());
      pw.print(",");
      pw.print(olf.getFirstName());
      pw.print(",");
      pw.print(olf.getLastName());
      pw.print(",");
      pw.println(olf.getCompany());
    }

    pw.flush();
  }
}
