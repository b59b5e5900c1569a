/*
 * Writes a chat client applet into the page with HTMLChatClient. It passes the signed-in user's
 * name, the session id, the application's protocol, and the chat server address, port and client
 * URL from the BIAS configuration. It also passes size, font and room read from the tag parameters
 * named by params. Any failure is reported through error, and the body is still included.
 */
package bias.jsp.tagext;

import bias.app.BIAS;
import bias.jsp.WebHelper;
import bias.jsp.widgets.HTMLChatClient;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspTagException;

public class ChatClientTag extends BIASTagSupport {
	private String params = null;
	public String getParams() {
		return params;
	}
	public void setParams(String value) {
		this.params = value;
	}	

	
	public int doStartTag() throws JspTagException {		
		HTMLChatClient widget = new HTMLChatClient();
		try {
	 		TagParamsFacade tagParams = TagParamsTag.find(this, this.pageContext.getRequest(), this.params);
			
			String appletclassname = appletClassFromStyleId(tagParams.getParameter("clientstyle"));
			
			widget.setWriter(this.pageContext.getOut());			
			widget.setApplication(getApp());

			// With no signed-in user, getUser returns null, so this throws; the catch reports it
			// and no applet is written.
			String name = getUser().getName();
			String id = WebHelper.getSession((HttpServletRequest)this.pageContext.getRequest()).getId();

			String protocol = this.getApp().getProtocol();
			
			String address = BIAS.getConfiguration().getProperty("bias.chatserver.address");
			// A missing or non-numeric port property throws here and is reported the same way.
			int port = Integer.parseInt(BIAS.getConfiguration().getProperty("bias.chatserver.port"));
			widget.writeApplet(name, id, protocol, address, port,
			                   BIAS.getConfiguration().getProperty("bias.chatserver.clienturl"), 
			                   appletclassname, 
							   tagParams.getParameter("width",800), 
							   tagParams.getParameter("height",600), tagParams.getParameter("font",12), tagParams.getParameter("room"));
							   							   
		} catch(Exception e) {
			this.error(e);
		}		
		return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Returns the same class name for every style value.
	 */
	private String appletClassFromStyleId(String value) {
		return "com.caldelin.chat.applet.HSCApplet";
	}
}
