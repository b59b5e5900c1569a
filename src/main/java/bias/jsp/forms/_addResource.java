/*
 * Creates a resource named by "_resourcename" with "_description" through the realm's element
 * manager, acting as the session user, and returns the new resource id as a string for the URL
 * lookup.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.security.Resource;

/**
 * Adds a resource to a user store. Resources require permissions
 * in order to be accesed (require group membership ).
 *
 */
public class _addResource extends BIASAction {
    @Override
    public String doProcess(Application app, BIASServletRequest req) throws Exception {
        Resource r = new Resource();
        r.setName(req.getParameter("_resourcename"));
        r.setDescription(req.getParameter("_description"));
        int resourceid = app.getRealm().getElementManager().addResource(req.getBIASSession().getUser(),r);
        return String.valueOf(resourceid);
    }    
}
