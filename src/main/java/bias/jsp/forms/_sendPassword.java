/*
 * Sends a user their password through the registration service. The user is found by _username, or
 * failing that by the principal named in _principle. For example, _principle=up_username with
 * up_username=user looks up "username" equal to "user".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;

public class _sendPassword extends BIASAction {
  
  public String doProcess(Application application, BIASServletRequest req) throws Exception {
    String principle = req.getParameter("_principle");
    String username  = req.getParameter("_username" );

    if(username == null && principle == null)
      ThrowException.assertStringFailed("_username");

    if(username == null)
      username = application.getRealm().getAuthentication().authenticateBy(principle.substring("up_".length()), req.getParameter(principle)).getName();
    
    application.getServices().getRegistrationService().sendPassword(username);

    return "ok";
  }  
}
