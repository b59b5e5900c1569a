/*
 * Exports one content topic and its contents as XML. The topic id is read from the topicid
 * property, and a missing or non-numeric value makes Integer.parseInt throw before any service
 * call. The topic and its content list both come from the content management service, and
 * ContentIO writes the two together.
 */
package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.app.contman.ContentIO;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;
import bias.security.User;

import java.io.OutputStream;
import java.util.Properties;

/**
 * Export a topic in XML format
 * 
 *
 */
public class BiasContentXMLFormatImpl implements ExportFormat {

	/**
	 * Export the topic in XML
	 */
	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
	  
    // get the topic id
    int topicid = Integer.parseInt(props.getProperty("topicid"));
    
    // get the topic
    ContentTopic topic =  application.getServices().getContentManagementService().getTopic(topicid);
    
    // get the contents
    WebContentList notices = application.getServices().getContentManagementService().search(topicid);

    ContentIO cio = new ContentIO();
    // Neither flush nor close happens here, so whatever reaches the stream is decided by
    // ContentIO.format.
    cio.format(out, topic, notices);
	}
}
