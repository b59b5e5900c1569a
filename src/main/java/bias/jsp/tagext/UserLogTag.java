/*
 * Logs a user event when its start tag runs: it writes an HTML comment naming the event, then
 * passes the current user, event and message to the application's user log service.
 */
package bias.jsp.tagext;

import bias.security.User;

import jakarta.servlet.jsp.JspTagException;

public class UserLogTag extends BIASTagSupport
{
  /**
  *
  * Event to log.
  *
  */
  private String event = null;
  public void setEvent(String value)
  {
    this.event = value;
  }

  private String level = null;
  public void setLevel(String value)
  {
    this.level = value;
  }

  /**
  *
  * Message to log.
  *
  */
  private String message = null;
  public void setMessage(String value)
  {
    this.message = value;
  }

  public int doStartTag() throws JspTagException 
  {
    try 
    {
      // The comment is written before logging, so it appears even if the log call then fails.
      htmlComment(pageContext.getOut(), "logged event: "+event);
      User user = getUser();
      getApp().getServices().getUserLogService().log(user, event, message);
    }
    catch(Exception ex) 
    {
      super.error(ex, false);
    }
    return EVAL_BODY_INCLUDE;
  }
}
