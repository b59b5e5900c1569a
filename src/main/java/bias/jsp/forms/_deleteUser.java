/*
 * Deletes the user named by _username through the realm's element manager, acting as the session
 * user. The name is read without assertion, so an absent parameter is passed on as null.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Handles deletion of users
 */
public class _deleteUser extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    
    String username = req.getParameter("_username");

    application.getRealm().getElementManager().deleteUser(req.getBIASSession().getUser(), 
                                                          username);

    return "ok";    
  }
    
}
