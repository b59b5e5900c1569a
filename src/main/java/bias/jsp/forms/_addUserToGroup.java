/*
 * Assigns the user "_username" to the group "_groupname", with the session user as the acting
 * user, and returns "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Adds a user to a group
 *
 */
public class _addUserToGroup extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {      
        String username = req.assertString("_username");
        String groupname = req.assertString("_groupname");
        application.getRealm().getElementManager().assignUserToGroup(req.getBIASSession().getUser(),username,groupname);
        return "ok"; 
    }    
}
