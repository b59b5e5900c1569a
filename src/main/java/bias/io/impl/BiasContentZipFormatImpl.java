/*
 * Exports a topic as a zip archive. ApplicationZip collects the topic named by the topicid
 * property, and its bytes are built in memory and written to the output in a single call.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.io.ApplicationZip;
import bias.security.User;

import java.io.OutputStream;
import java.util.Properties;

/**
 * Export a topic as a zip archive
 * 
 *
 */
public class BiasContentZipFormatImpl implements ExportFormat {

	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
	  
    // get the topic id
    int topicid = Integer.parseInt(props.getProperty("topicid"));

    // create a zip for the application
    ApplicationZip zip = new ApplicationZip(application);
    zip.addTopic(topicid);

    // stream the zip bytes to the output
    byte data[] = zip.getBytes();
    out.write(data);
    out.flush();
    // Unlike the log and XML exports, this one closes the output stream, so the caller cannot
    // write to it afterwards.
    out.close();    
	}

}
