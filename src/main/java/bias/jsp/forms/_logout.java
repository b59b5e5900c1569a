/*
 * Ends the current user's session through UserManager.killSession and reports "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.UserManager;

/**
 * Logout action
 */
public class _logout extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {        
    UserManager.killSession(req);                              
    return "ok";
  }
  
}
