/*
 * Deletes the security resource attached to the content stream named by the required "_streamname"
 * parameter, acting as the session's user, and answers "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.jsp.BIASServletRequest;

/**
 * Deletes the security resource of the named content stream.
 */
public class _unprotect extends BIASAction
{
    @Override
    public String doProcess(Application app, BIASServletRequest req) throws Exception
    {
        // The stream's name is resolved to its topic so that the topic id can key the resource.
        ContentTopic topic = app.getServices().getContentManagementService().getTopic(req.assertString("_streamname"));

        try
        {
            app.getRealm().getElementManager().deleteResource(req.getBIASSession().getUser(), topic.getId());
        }
        catch(Exception ex){};
        return "ok";
    }
}
