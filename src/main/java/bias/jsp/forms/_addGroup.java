/*
 * Creates a group from "_groupname" and "_description" with the session user as the acting user,
 * and returns the new group id as the result string that picks the next URL.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.security.Group;

/**
 * Adds a group to a user store
 *
 */
public class _addGroup extends BIASAction {
    @Override
    public String doProcess(Application app, BIASServletRequest req) throws Exception {
        Group group = new Group();
        group.setName(req.getParameter("_groupname"));
        group.setDescription(req.getParameter("_description"));
        int groupid = app.getRealm().getElementManager().addGroup(req.getBIASSession().getUser(),group);
        return String.valueOf(groupid);
    }    
}
