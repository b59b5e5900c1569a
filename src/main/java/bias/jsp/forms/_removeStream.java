/*
 * Deletes a content topic from both the realm and the content management service, after checking
 * that the session user has write access to it.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.ThrowBIASException;
import bias.app.contman.ContentTopic;
import bias.jsp.BIASServletRequest;

public class _removeStream extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    
    // get the topic to remove
    ContentTopic topic = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname"));

    // see if we have authorization to remove this topic
    if(!application.getRealm().getAuthorization().hasWriteAccess(req.getBIASSession().getUser(), topic))
        ThrowBIASException.permissionDenied(application.getRealm(), req.getBIASSession().getUser(), topic);    
    
    // remove the topic from the realm
    try {
        // Any failure here is ignored, so the removal from the content management service below
        // still runs.
        application.getRealm().getElementManager().deleteResource(req.getBIASSession().getUser(), topic.getId());
    } catch(Exception e) {}
    
    // remove the topic from the CMS
    application.getServices().getContentManagementService().removeTopic(topic.getId());  
    
    return "ok";    
  }
}
