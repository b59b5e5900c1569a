/*
 * Deletes the realm resource named by the required _resourcename parameter, passing the session
 * user to the element manager as the one making the deletion.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Handles deletion of resources
 */
public class _deleteResource extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    application.getRealm().getElementManager().deleteResource(req.getBIASSession().getUser(), 
                                                              req.assertString("_resourcename"));
    return "ok";    
  }
    
}
