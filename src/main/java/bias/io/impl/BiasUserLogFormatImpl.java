/*
 * Exports the user log service's events as text lines. It reuses the receiver from the application
 * log export, so both logs share one line format, and it flushes the buffered writer but leaves
 * the stream open.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.security.User;
import bias.security.UserList;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

public class BiasUserLogFormatImpl implements ExportFormat {

	/**
	 * Export the events of all users as a log file, one line each
	 */
	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		application.getServices().getUserLogService().getEvents(new UserList(), null, null, null, new BiasContentLogFormatEventReceiver(pw));
		pw.flush();
	}

}
