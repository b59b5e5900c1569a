/*
 * Changes the session user's own password, given the old one in "_password" and the new one in
 * "_newpassword"; the user name comes from the session, not the request.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Changes the password of a user
 *
 */
public class _changePassword extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {      
        String username = req.getBIASSession().getUser().getName();
        String oldpassword = req.assertString("_password");
        String newpassword = req.assertString("_newpassword");
        application.getRealm().getElementManager().updatePassword(req.getBIASSession().getUser(),username,oldpassword,newpassword);
        return "ok"; 
    }    
}
