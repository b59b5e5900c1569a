package bias.jsp;

import bias.app.Application;
import bias.security.BiasSecurityException;
import bias.security.User;
import bias.security.UserList;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Iterator;

/**
 * Control element for the state and management of user sessions.
 * <p>
 * A BiasSession is stored as an attribute of the HTTP session and registered
 * in a cache of active sessions per application.
 */
public class UserManager {
  /** the HTTP session attribute holding the BiasSession. */
  public static final String TAG_SESSION="BIAS_SESSION";
  /** session timeout in milliseconds (20 minutes). */
  private static int MAX_SESSION_TIME=1200000;
  /** cache of active sessions per application. */
  private static EnterpriseSessionCache cache=new EnterpriseSessionCache(UserManager.MAX_SESSION_TIME);

  private UserManager() {

  }

  /**
   * Creates a session based on the user. A session attribute is appended that
   * retrieves the BIASSession during subsequent requests.
   * @param usr detailed user info
   * @param app the provided application mapped to the request
   * @param request the HttpServletRequest object
   * @param response the HttpServletResponse object
   * @throws Exception if an exception occurred
   * @return a BIASSession object that describes the session
   */
  public static BiasSession createSession(User usr,Application app, HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Creates an HTTP session when none exists. Unlike the other overloads, this one always writes
    // the logon log entry.
    HttpSession s=request.getSession(true);
    // A new session id at each logon, so an id known before the logon is of no use after it.
    request.changeSessionId();
    // The HTTP timeout is in seconds and the cache timeout in milliseconds: 1200000 / 1000 = 1200
    // s.
    s.setMaxInactiveInterval(MAX_SESSION_TIME/1000);
    // A session that this one replaces leaves the cache, as its id is no longer the HTTP session's.
    if(s.getAttribute(TAG_SESSION)!=null) cache.end((BiasSession)s.getAttribute(TAG_SESSION));
    BiasSession result=new BiasSession(usr,app,s);
    // The attribute is set before logging and registration. A log failure is ignored so logon
    // still succeeds, but a cache.start failure propagates with the attribute already in place.
    s.setAttribute(TAG_SESSION,result);
    try {app.getServices().getUserLogService().log(result.getUser(),"logon",result);}catch(Exception e){}
    cache.start(result);
    return result;
  }

  /**
   * Creates a session based on the user, using the HTTP session of the request,
   * and adds a 'logon' user log entry.
   * @param usr detailed user info
   * @param app the provided application mapped to the request
   * @param request the BIASServletRequest object
   * @throws Exception if an exception occurred
   * @return a BIASSession object that describes the session
   */
  public static BiasSession createSession(User usr,Application app, BIASServletRequest request) throws Exception {
    // Delegates with addLogEntry true, so a logon entry is always attempted.
    HttpSession s=request.getSession();
    request.getHttpRequest().changeSessionId();
    return createSession(usr,app,s,true);
  }

  /**
   * Creates a session based on the user. A session attribute is appended that
   * retrieves the BIASSession during subsequent requests.
   * @param usr detailed user info
   * @param app the provided application mapped to the request
   * @param s the HttpSession to attach the session to
   * @param addLogEntry add a user log entry of type 'logon'
   * @throws Exception if an exception occurred
   * @return a BIASSession object that describes the session
   */
  public static BiasSession createSession(User usr,Application app, HttpSession s, boolean addLogEntry) throws Exception {
    s.setMaxInactiveInterval(MAX_SESSION_TIME/1000);
    if(s.getAttribute(TAG_SESSION)!=null) cache.end((BiasSession)s.getAttribute(TAG_SESSION));
    BiasSession result=new BiasSession(usr,app,s);
    s.setAttribute(TAG_SESSION,result);
    try {if(addLogEntry)app.getServices().getUserLogService().log(result.getUser(),"logon",result);}catch(Exception e){}
    cache.start(result);
    return result;
  }

  /**
   * Destroys the user's system-tracked session.
   * @param request the BIASServletRequest object
   * @throws Exception if an exception occurred
   */
  public static void killSession(BIASServletRequest request) throws Exception {
    HttpSession s=request.getSession();
    if(s==null) return;
    // The attribute goes first. Cache errors are then ignored, so the caller always sees success
    // once the session exists.
    s.removeAttribute(TAG_SESSION);
    try{
      BiasSession biassession = request.getBIASSession();
      cache.end(biassession);
    }catch(Exception e){}
  }

  /**
   * Destroys the user's system-tracked session.
   * @param usr detailed user info
   * @param app the application
   * @param request the HttpServletRequest object
   * @throws Exception if an exception occurred
   */
  public static void killSession(User usr, Application app, HttpServletRequest request) throws Exception {
    HttpSession s=request.getSession();
    if(s==null) return;
    try{
      // Throws BiasSecurityException when no BiasSession is attached. The finally block still
      // removes the attribute.
      BiasSession biassession = getSession(request);
      cache.end(biassession);
    }finally{
      s.removeAttribute(TAG_SESSION);
    }
  }

  /**
   * Returns the user's session object if it exists. 
   * @param request the HttpServletRequest object
   * @throws BiasSecurityException if no session exists
   * @return a BIASSession object that describes the session
   */
  public static BiasSession getSession(HttpServletRequest request) throws BiasSecurityException {
    // getSession(true) creates an HTTP session, so a new visitor gets BiasSecurityException, not
    // null.
    return getSession(request.getSession(true));
  }

  public static BiasSession getSession(String appname, String sessionid) throws BiasSecurityException {
    ApplicationSessionCache appCache = cache.getApplicationSessionCache(appname);
    BiasSession result=appCache.getSession(sessionid);
    // Only valid sessions are returned; otherwise sessionNotFound throws.
    if(result.isValid()) return result;
    ThrowException.sessionNotFound(sessionid);
	// Never reached, because sessionNotFound always throws.
	return null;
  }

  private static BiasSession getSession(HttpSession session) throws BiasSecurityException{
    BiasSession result=(BiasSession)session.getAttribute(TAG_SESSION);
    if(result!=null) return result;
    ThrowException.sessionNotFound(session.getId());
	// Never reached, because sessionNotFound always throws.
	return null;
  }

  /**
   * Returns the users with an active session in the application of the current session.
   * @param request the HttpServletRequest object
   * @throws Exception if an exception occurred
   * @return a UserList object containing all current sessions
   */
  public static UserList getUsers(HttpServletRequest request) throws Exception {
    BiasSession currentusersession=getSession(request);
    return getUsers(currentusersession.getApplication().getName(),currentusersession.getUser());
  }

  /**
   * Returns the users with an active session in the given application.
   * @param appname the name of the application to list all active sessions on.
   * @param requester the user making the request
   * @throws Exception if an exception occurred
   * @return a UserList object containing all current sessions
   */
  public static UserList getUsers(String appname, User requester) throws Exception {
  UserList result=new UserList();
  // Lists one user per cached session in the named application.
  Iterator<BiasSession> it=cache.getApplicationSessionCache(appname).getSessions().iterator();
  BiasSession s;
  while(it.hasNext()){
    s=it.next();
    result.add(s.getUser());
  }
  return result;
}

  private static void debug(String value) {
    System.out.println(value);
  }
}
