/*
 * Deletes the group named by the required _groupname parameter, passing the session user to the
 * element manager as the one making the change.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Handles deletion of groups
 */
public class _deleteGroup extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    String groupname = req.assertString("_groupname");

    application.getRealm().getElementManager().deleteGroup(req.getBIASSession().getUser(), 
                groupname);

    return "ok";    
  }
    
}
