/*
 * Logs a user in and binds a new session to them. doProcess does nothing when _sessionid is
 * present; otherwise it resolves the application from _application if none was given. doLogon then
 * takes either the password path or the principal path. Both paths authenticate, reject inactive
 * accounts, load the user's groups and attributes, and create the session.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.jsp.BIASServletRequest;
import bias.jsp.BiasSession;
import bias.jsp.ThrowException;
import bias.jsp.UserManager;
import bias.security.User;

import jakarta.servlet.http.HttpSession;

/**
 * Logon action.  Supports normal username/password login
 * and principal login.<br>  
 * For principal login the _principle parameter names the request
 * parameter holding the principal value; its name starts with up_,
 * which is stripped to get the principal,
 * e.g. _principle=up_username&up_username=user.
 * Nothing is done when a _sessionid parameter is given.
 */
public class _login extends BIASAction {
  
  public String doProcess(Application application, BIASServletRequest req)
    throws Exception {
    String sessionid = req.getParameter("_sessionid",null);
    if (sessionid==null) {
      if (application==null)
        application = BIAS.getApplication(req.assertString("_application"));
      doLogon(application,req);
    }
    return "ok";
  }
  
  private BiasSession doLogon(Application app,BIASServletRequest req) throws Exception {
    String username = req.getParameter("_username");
    String password = req.assertString("_password");
    String principal = req.getParameter("_principle");
    
    String principalValue = null;
    // At least one of _username and _principle is required. When both are given, the principal
    // path is taken and _username is ignored; _password is required on either path.
    if (username == null && principal == null)
      ThrowException.assertStringFailed("_username");
    
    // a new session id at each logon, so an id known before the logon is of no use after it
    req.getHttpRequest().changeSessionId();
    if (principal==null)
      return doLogonNormal(username,password,app,req.getSession());
    else {
      // _principle holds a parameter name such as up_username, and the principal value is read
      // from that parameter, for example user.
      principalValue = req.assertString(principal);
      return doLogonPrincipal(principal,principalValue,password,app,req.getSession());
    }
    
  }

  public BiasSession doLogonNormal(String username, String password, Application app, HttpSession s) throws Exception {
    User usr = app.getRealm().getAuthentication().authenticate(username, password);
    
    if (!usr.isActive())
      ThrowBIASException.accountNotActive(app.getRealm(),usr);
    
    // Groups and attributes are loaded before createSession, so the user handed to it already
    // carries them.
    usr.getGroups().add(app.getRealm().getElementManager().getGroupsForUser(usr.getName()));
    
    app.getRealm().getElementManager().getUserAttributes(usr);
    
    return UserManager.createSession(usr,app,s,true);
  }

  private BiasSession doLogonPrincipal(String principal,String principalValue,String password,Application app,HttpSession s) throws Exception {
    // With _principle=up_username and up_username=user, authenticateBy receives "username" and
    // "user" to find the account. The password is then checked against that account's name.
    User usr = app.getRealm().getAuthentication().authenticateBy(principal.substring("up_".length()),principalValue);
    usr = app.getRealm().getAuthentication().authenticate(usr.getName(), password);
    
    if (!usr.isActive())
      ThrowBIASException.accountNotActive(app.getRealm(),usr);
    
    usr.getGroups().add(app.getRealm().getElementManager().getGroupsForUser(usr.getName()));
    
    app.getRealm().getElementManager().getUserAttributes(usr);
    
    return UserManager.createSession(usr,app,s,true);
  }         
  
}
