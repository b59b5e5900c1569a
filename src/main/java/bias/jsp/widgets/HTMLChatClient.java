/*
 * Writes an APPLET element that loads the chat client from a jar on the given host, then flushes
 * the output. The user's login, host, port, font and optional room reach the applet as PARAM
 * values.
 */
package bias.jsp.widgets;

import com.vaultagemedia.io.StringTool;

/**
 * The widget for displaying high speed chat java applet.
 */
public class HTMLChatClient extends HTMLWidget {
	
	/**
	 * Write high speed chat applet.
	 * @param username User name
	 * @param secret User password
	 * @param protocol URL prefix in the url. Can be http or https.
	 * @param hostaddress Server where applet is located
	 * @param port Port to use during communication with HS Chat servlet
	 * @param clienturl relative path to location of applet jar
	 * @param classname Name of the applet class
	 * @param width Applet block width in the browser
	 * @param height Applet block height in the browser
	 * @param font font id use during futher chat communication
	 * @param room Default room name where the user will stay
	 * @throws Exception
	 */
	public void writeApplet(
		String username, 
		String secret,
		String protocol,
		String hostaddress,
		int port,
		String clienturl,
		String classname,
		int width,
		int height,
		int font,
		String room) throws Exception {
		
		// Nothing is inserted between host and path, so clienturl should begin with a slash; the
		// port is not part of this URL and reaches the applet only as a PARAM.
		String chatclienturl = protocol + "://" + hostaddress + clienturl; 
		
		println("<APPLET");
		println(" ARCHIVE  = \"" + chatclienturl + "\""); 
		println(" CODE     = \"" + classname + ".class\""); 
		println(" CODEBASE = \"./\"");
		println(" NAME     = \"HSChatApplet\"");
		println(" ALT      = \"BIAS High speed chat applet\"");
		println(" WIDTH    = \"" + width + "\"");
		println(" HEIGHT   = \"" + height + "\"");
		println(" HSPACE   = \"0\"");
		println(" VSPACE   = \"0\"");
		println(" ALIGN    = \"middle\""); 
		println(">");
		
		// setApplication must have been called beforehand, since the application's name is read
		// here.
		println("  <PARAM NAME=\"appname\" VALUE=\"" + getApplication().getName() + "\">");
		println("  <PARAM NAME=\"username\" VALUE=\"" + StringTool.sanitize(username) + "\">"); 
		println("  <PARAM NAME=\"host\" VALUE=\"" + hostaddress + "\">"); 
		println("  <PARAM NAME=\"secret\" VALUE=\"" + secret + "\">");
		println("  <PARAM NAME=\"font\" VALUE=\"" + font + "\">");
		println("  <PARAM NAME=\"port\" VALUE=\"" + port + "\">");
		
		// The room PARAM is written only when a room is given; username and room go through
		// StringTool.sanitize, while the other values are written as passed.
		if (room != null) {
			println("  <PARAM NAME=\"room\" VALUE=\"" + StringTool.sanitize(room) + "\">");
		}
		
		println("</APPLET>");
		
		flush();
	}

}
