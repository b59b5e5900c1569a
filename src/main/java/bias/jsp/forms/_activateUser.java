/*
 * Looks up the user named by "_username" in the realm, activates it through the registration
 * service and returns OK.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.security.User;

/**
 * Activates user in a user store
 *
 */
public class _activateUser extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {
        User user = application.getRealm().getElementManager().getUser(req.assertString("_username"));
        application.getServices().getRegistrationService().activate(user);
        return OK;
    }
}
