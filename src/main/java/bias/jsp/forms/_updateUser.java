/*
 * Writes the "up_" request parameters into a user's profile and stores them through the realm's
 * element manager. The target is the user named by "_username", or the session's own user.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.security.User;

import java.util.Iterator;
import java.util.Map;

public class _updateUser extends BIASAction
{
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception
    {
        String username = req.getParameter("_username");
        User user = null;

        /*
         * Without _username the session's own user is updated.
         */

        if(username == null)
            user = req.getBIASSession().getUser();
        else
            user = application.getRealm().getElementManager().getUser(username);

        // Called for its effect on user before the new values are merged into the profile; its
        // return value is not used.
        application.getRealm().getElementManager().getUserAttributes(user);

        Map profile = req.getParameterMap("up_", true);
        Iterator it = profile.keySet().iterator();

        while(it.hasNext())
        {
            String name = it.next().toString();
            String value = null;
            try
            {
            // A key whose value is null makes toString throw, and that entry is stored as an empty
            // string instead.
            value = profile.get(name).toString();
            }
            catch(NullPointerException ex)
            {
                value = "";
            }

            user.getProfile().put(name, value);
        }

        // The session's user is passed as the one making the change, which may differ from the
        // user being updated.
        application.getRealm().getElementManager().updateUserAttributes(
                req.getBIASSession().getUser(), user.getId(), user.getProfile());

        // When a user edits their own record, the profile held in the session is brought up to
        // date too, so the session does not keep stale values.
        if(user.getId() == req.getBIASSession().getUser().getId())
            req.getBIASSession().getUser().getProfile().putAll(user.getProfile());
        
        return "ok";
    }
}
