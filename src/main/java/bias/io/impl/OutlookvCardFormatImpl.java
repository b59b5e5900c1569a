/*
 * Exports one user as a version 2.1 vCard. The user is looked up by the _username property, and
 * its attributes are loaded into the profile before any line is written. Each card line joins a
 * fixed property name with a profile value or the user's e-mail.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.jsp.widgets.textfilters.NoHTMLFilter;
import bias.security.User;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
  * Export a user's details in VCard format for Outlook
  * 
  */
public class OutlookvCardFormatImpl implements ExportFormat {

	
	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
		User user = application.getRealm().getElementManager().getUser(props.getProperty("_username"));
		application.getRealm().getElementManager().getUserAttributes(user);
	    NoHTMLFilter filt = new NoHTMLFilter();
		PrintWriter pw = new PrintWriter(out);
		pw.println("BEGIN:VCARD");
		pw.println("VERSION:2.1");
		// N puts the last name, then the first name, separated by a semicolon, while FN joins
		// first and last name with a space.
		pw.println("N:" + user.getProfile().get("lastname") + ";" + user.getProfile().get("firstname"));
		pw.println("FN:" + user.getProfile().get("firstname") + " " + user.getProfile().get("lastname"));
		pw.println("ORG:" + user.getProfile().get("company"));
		pw.println("TITLE:" + user.getProfile().get("title"));
		pw.println("TEL;WORK;VOICE:" + user.getProfile().get("phone"));
		pw.println("TEL;WORK;FAX:" + user.getProfile().get("fax"));

		
		// The address is turned into a string and passed through NoHTMLFilter.filter; the two
		// leading empty components leave the first two ADR parts blank.
		pw.println("ADR;POSTAL:;;" + filt.filter(String.valueOf(user.getProfile().get("address"))));
		pw.println("URL;HOME:" + user.getProfile().get("url"));
		pw.println("EMAIL;PREF;INTERNET:" + user.getEmail());	
		// REV is a constant stamp, not the time the user last changed.
		pw.println("REV:20040623T121541Z");
		pw.println("END:VCARD");
		pw.flush();
		// Closing the PrintWriter also closes out, so the caller must not write to the stream
		// after this export.
		pw.close();
	}
}
