/*
 * Takes the user named by _username out of the group named by _groupname, both required, passing
 * the session user to the element manager as the one acting.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Removes a user from a group
 */
public class _removeUserFromGroup extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    
    String username = req.assertString("_username");    
    String groupname = req.assertString("_groupname");
    
    application.getRealm().getElementManager().removeUserFromGroup(req.getBIASSession().getUser(), 
                                                                   username,
                                                                   groupname);
    return "ok";    
  }
    
}
