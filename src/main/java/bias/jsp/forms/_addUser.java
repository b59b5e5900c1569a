/*
 * Registers a new user: enforces an optional "maxusers" limit, checks that "up_email" contains
 * "@", copies "up_" parameters into the profile, registers with "_password", stores the profile
 * attributes, logs the event and returns the new id.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;
import bias.security.User;

import java.util.Iterator;
import java.util.Map;

/**
 * Registers new user with a user store
 *
 */
public class _addUser extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {  
        //check if limit is set and breached
        int max_users = -1;
        // -1 means no limit, and a missing or non-numeric property leaves it there; with maxusers
        // 100 and 100 users counted, the next registration is refused.
        try {
            max_users = Integer.parseInt(application.getConfiguration().getProperty("maxusers"));
        } catch (Exception e) {}
        if ((max_users != -1) && ((application.getRealm().getElementManager().getUsers(false).size()) >= max_users)) ThrowException.exceededUserLimit(max_users);

        User user = new User(req.assertString("_username"));

        // The only check on the address is that it contains "@".
        if (req.assertString("up_email").indexOf("@") == -1) ThrowException.invalidEmailAddress(req.assertString("up_email"));

        // Every "up_" parameter becomes a profile entry; a value that cannot be read is stored as
        // "".
        Map profile = req.getParameterMap("up_",true);
        Iterator names = profile.keySet().iterator();
        while (names.hasNext()) {
            String newname = names.next().toString();
            String value = "";
            try {
                value = profile.get(newname).toString();
            } catch (Exception e) {}
            user.getProfile().put(newname,value);
        }

        // The id returned here is used for the attribute update, set on the user and written to
        // the log.
        int id = application.getServices().getRegistrationService().register(user,req.assertString("_password"),false);

        //store the profile attributes of the new user
        application.getRealm().getElementManager().updateUserAttributes(req.getBIASSession().getUser(),id,user.getProfile());

        //make sure the ID is set
        user.setId(id);
        
        //register event in log
        String registrar = ""; 
        // The registrar stays "" when the session user's name cannot be read.
        try { 
            registrar = req.getBIASSession().getUser().getName(); 
        } catch (Exception e) {}
        application.getServices().getUserLogService().log(user,"registeruser",registrar);
        
        return Integer.toString(id);
    }
}
