/*
 * Exports every event in the application log as plain text with the extension log. The logger
 * pushes events one at a time into a receiver that prints each as a line on a writer wrapped
 * around the output stream.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.app.log.ApplogEventReceiver;
import bias.security.User;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Export all the events for the entire application as a log file
 * 
 *
 */
public class BiasContentLogFormatImpl implements ExportFormat {

	public String getExtension() {
		return "log";
	}

	/**
	 * Export all the events for the entire application as a log file
	 */
	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		ApplogEventReceiver receiver = new BiasContentLogFormatEventReceiver(pw);
		// Events are delivered through the receiver callback rather than returned, so memory use
		// does not grow with the size of the log.
		application.getLogger().getEvents(null, null, null, receiver);
		// PrintWriter buffers its output, so this flush is needed before returning; the stream
		// itself stays open for the caller.
		pw.flush();
	}
	
	
}
