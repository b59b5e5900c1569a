/*
 * Grants or denies read, write or both on the resource "_resourcename" for the group "_groupname",
 * acting as the session user; the boolean passed to assignPermission is true for read and false
 * for write.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;
import bias.security.Group;
import bias.security.Resource;

/**
 * Assigns a permission to a resource
 * 
 *
 */
public class _assignPermission extends BIASAction {
    @Override
    public String doProcess(Application app, BIASServletRequest req) throws Exception {      
        Resource resource = app.getRealm().getElementManager().getResource(req.assertString("_resourcename"));
        Group group = app.getRealm().getElementManager().getGroup(req.assertString("_groupname"));

        boolean readwrite = false;
        // "_grant" defaults to true, so leaving it out grants the permission.
        boolean grantdeny = req.getParameter("_grant", true);

        String permission = req.assertString("_permission");
        
        if (permission.equals("read")) {
            app.getRealm().getAuthorization().assignPermission(req.getBIASSession().getUser(),resource,group,true,grantdeny);
        } else if (permission.equals("write")) {
            app.getRealm().getAuthorization().assignPermission(req.getBIASSession().getUser(),resource,group,false,grantdeny);
        } else if (permission.equals("readandwrite")) {
            // "readandwrite" makes two calls, read then write, with the same grant flag; any other
            // value raises noSuchPermission.
            app.getRealm().getAuthorization().assignPermission(req.getBIASSession().getUser(),resource,group,true,grantdeny);
            app.getRealm().getAuthorization().assignPermission(req.getBIASSession().getUser(),resource,group,false,grantdeny);
        } else {
            ThrowException.noSuchPermission(permission);
        }
        return "ok"; 
    }    
}
