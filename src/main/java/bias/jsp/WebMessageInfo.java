package bias.jsp;

import bias.app.Application;
import bias.security.User;

import java.io.Serializable;

/**
 * Message shown to the user after an error, with the exception, severity,
 * user and application it relates to.
 * @see #setHeader(String)
 * @see #setMessage(String)
 * @see #setDetails(String)
 * @see #setNextUrl(String)
 * @see #getHeader()
 * @see #getMessage()
 * @see #getDetails()
 * @see #getNextUrl()
 */
public class WebMessageInfo implements Serializable {
  private String m_Header;
  private String m_Message;
  private String m_Details;
  private String m_NextUrl;
  private Throwable m_Exception;

  /**
   * Getters return "" instead of null so pages can print them directly.
   */
  public WebMessageInfo() {

  }
  public String getHeader() {
    if(m_Header==null) return "";
    return m_Header;
  }
  public void setHeader(String value) {
    m_Header=value;
  }
  public String getMessage() {
    if(m_Message==null) return "";
    return m_Message;
  }
  public void setMessage(String value) {
    m_Message=value;
  }
  public String getDetails() {
    if(m_Details==null) return "";
    return m_Details;
  }
  public void setDetails(String value) {
    m_Details=value;
    }
  public void setNextUrl(String value) {
    m_NextUrl=value;
    }
  public String getNextUrl() {
    // With no URL set, the next link sends the browser back one page.
    if(m_NextUrl==null) return "javascript:history.back()";
    return m_NextUrl;
  }
  public void setException(Throwable ex) {
    m_Exception=ex;
    }
  public Throwable getException() {
    return m_Exception;
    }

   /** severity: 0 debug, 1 info, 2 warning, 3 critical */
   private int severity = 0;
   private User user;
   private Application application;
   public void setSeverity(int value) {
     this.severity=value;
   }
   public int getSeverity() {
     return this.severity;
   }
   public User getUser() {
     return this.user;
   }
   public void setUser(User value) {
     this.user= value;
   }
   public Application getApplication() {
     return this.application;
   }
   public void setApplication(Application value) {
     this.application=value;
   }
   /** a summary of application, user, exception class and message. */
   @Override
   public String toString() {
   // Requires an exception to be set; the application and user print as "null" when absent.
   return this.application+":"+this.user+":"+m_Exception.getClass().getName()+":"+m_Message;
  }
 
}
