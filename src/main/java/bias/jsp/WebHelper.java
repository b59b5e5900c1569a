package bias.jsp;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.jsp.forms.InputProcessor;
import bias.security.BiasSecurityException;
import bias.security.User;
import bias.security.UserList;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Provides helper methods for web applications: logon, session and
 * application lookup, and error handling.
 */
public class WebHelper {
  /** application name parameter. */
  public static final String TAG_APPLICATION="application";
  /** username parameter. */
  public static final String TAG_USERNAME="username";
  /** password parameter. */
  public static final String TAG_PASSWORD="password";
  
  private WebHelper() {

  }

  /**
   * Resolves a new BIAS logon from the standard HTML request parameters.
   * @param request the HttpServletRequest object
   * @param response the HttpServletResponse object
   * @throws Exception if an error occurred
   * @return a BIASSession object that holds session information
   */
  public static BiasSession logon(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Reads the application, username and password from the parameters named by the TAG_
    // constants.
    String application=request.getParameter(TAG_APPLICATION);
    String username=request.getParameter(TAG_USERNAME);
    String password=request.getParameter(TAG_PASSWORD);
    Application app=getApplication(application);
    User usr=app.getRealm().getAuthentication().authenticate(username,password);
    // An inactive account throws before groups load or a session is created.
    if(!usr.isActive()) {
      ThrowBIASException.accountNotActive(app.getRealm(),usr);
      }
    // Groups and attributes are loaded before the session is created, so the session holds the
    // complete user.
    usr.getGroups().add(app.getRealm().getElementManager().getGroupsForUser(username));
    app.getRealm().getElementManager().getUserAttributes(usr);
    return UserManager.createSession(usr,app,request,response);
  }

  /**
   * Returns the BIASSession of the current request.
   * @param request the HttpServletRequest object
   * @throws BiasSecurityException if no session exists
   * @return a BIASSession object that holds session information
   */
  public static BiasSession getSession(HttpServletRequest request) throws BiasSecurityException {
    return UserManager.getSession(request);
  }

  /** lookup application by name. */
  public static Application getApplication(String name) throws Exception {
    return BIAS.getApplication(name);
  }

  /**
   * Returns the application of the current session, or <tt>null</tt> if there is none.
   * @param request the HttpServletRequest object
   */
  public static Application getApplication(HttpServletRequest request) {
    // Any failure, including having no session, yields null.
    try{return(Application)getSession(request).getApplication();}
      catch(Throwable ex){return null;}
  }

  public static InputProcessor getInputProcessor(String name) throws Exception {
    return getApplication(name).getServices().getWebFlowService();
  }

  /**
   * Returns the current application user if a session is available.
   * @param request the HttpServletRequest object
   * @return a {@link bias.security.User} object, or <tt>null</tt> if a session is not available
   */
  public static User getUser(HttpServletRequest request) {
    // null when no session exists or the lookup fails.
    try{return getSession(request).getUser();}catch(Exception ex){return null;}
  }

  /**
   * Ensures that a valid logon session exists for the current request.
   * @param request the HttpServletRequest object
   * @throws BiasSecurityException if a session does not exist
   */
  public static void assertLogon(HttpServletRequest request) throws BiasSecurityException {
    // Passes only when a BiasSession is attached; otherwise getSession throws.
    getSession(request);
  }

   /**
   * Forces a logon of the given user to the specified application without a
   * password, if no session exists yet.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param application String - The application name to logon to.
   * @param username String
   * @throws Exception
   */
  public static void forceLogon(HttpServletRequest request,HttpServletResponse response,String application,String username) throws Exception {
    // Any Throwable from the lookup, not only a missing session, leads to a new session with no
    // password check. An existing session is left as it is.
    try{getSession(request);}catch(Throwable ex){
      Application app=getApplication(application);
      User usr=app.getRealm().getElementManager().getUser(username);
      usr.getGroups().add(app.getRealm().getElementManager().getGroupsForUser(username));
      app.getRealm().getElementManager().getUserAttributes(usr);
      UserManager.createSession(usr,app,request,response);
      }
  }

  /**
   * Returns TRUE if the user has an active session in the application of the current session.
   */
  public static boolean isLoggedOn(HttpServletRequest request, String username) throws Exception {
    // Looks only in the application of the current session. Any failure, including having no
    // session, gives false.
    try{
      UserList users=UserManager.getUsers(request);
      return(users.get(username)!=null);
    }catch(Exception ex){return false;}
  }

  /**
   * Interprets an error into a message for the user and logs it.
   */
  public static WebMessageInfo handleError(Throwable ex, HttpServletRequest request) {
    // Always returns a result. If interpretation fails, it keeps its defaults, such as an empty
    // message and the history-back URL.
    WebMessageInfo result=new WebMessageInfo();
    ExceptionInterpreter interpreter=new ExceptionInterpreter();
    try{
      Application app=getApplication(request);
      interpreter.interpret(ex,app,getUser(request),result);
      // Logging failures, for example a missing application, are swallowed so the error page still
      // renders.
      try{WebHelper.log(result);}catch(Exception e){}
    }catch(Exception e){}
    return result;
  }

  public static void debug(Object sender,String value) {
    System.out.println("DEBUG"+" "+sender+" "+value);
  }

  /**
   * Logs a message according to its severity (0 debug, 1 info, 2 warning, 3 critical).
   * @param info WebMessageInfo
   */
  private static void log(WebMessageInfo info) {
    // Severities outside 0 to 3 are not logged. Severity 3 is reported to BIAS.critical and also
    // to the application logger as critical and as error.
    switch(info.getSeverity()) {
      case 0:{info.getApplication().getLogger().debug("WebHelper",info.toString());break;}
      case 1:{info.getApplication().getLogger().info("WebHelper",info.getException().getClass().getName(),info.toString());break;}
      case 2:{info.getApplication().getLogger().warning("WebHelper",info.getException().getClass().getName(),info.toString());break;}
      case 3:{
        BIAS.critical("WebHelper",info.getException(),info.getApplication(),info.getUser());
        info.getApplication().getLogger().critical("WebHelper",info.getException().getClass().getName(),info.toString());
        info.getApplication().getLogger().error("WebHelper",info.getException(),info);
        break;
      }
    }
  }
}
