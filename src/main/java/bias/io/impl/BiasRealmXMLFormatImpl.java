/*
 * Writes the application realm's users and groups through SecurityIO, then flushes the output but
 * does not close it, so the caller keeps ownership of the stream.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.security.SecurityIO;
import bias.security.User;

import java.io.OutputStream;
import java.util.Properties;

/**
 * Export a realm in XML format
 * 
 *
 */
public class BiasRealmXMLFormatImpl implements ExportFormat {

	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
    SecurityIO sio = new SecurityIO();
    sio.writeUsersGroups(out, application.getRealm());
    out.flush();
	}   
}
