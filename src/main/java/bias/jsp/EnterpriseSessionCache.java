package bias.jsp;

import java.util.HashMap;

/**
* Manages unclosed JSP application session objects as a simple hashtable.
* This is obviously a temporary solution as the code currently only lets
* the web container invalidate the session. This means that JSP pages can
* still hold references to the session object. An alternative would be
* to replace website <%@page session="false" %> directives and start session
* creation and deletion fully in the code through start() and close() methods
* or into a <code>ContentManager</code> equivalent.
* must add clean methods, persistence and on end() checking
* @see BiasSession
*/
class EnterpriseSessionCache{
   /**
    * Passed unchanged to every ApplicationSessionCache created here; it is set only by the
    * constructor.
    */
   private long maxinactiveinterval=0;
   private String persistentStoreFile;
   /**
    * Maps application name to its ApplicationSessionCache. A plain HashMap is not thread-safe, so
    * after construction it is touched only inside the synchronized getApplicationSessionCache.
    */
   private HashMap map;
   
   /**
   * Creates an instance.
   * @param maxinactiveinterval the maximum inactive interval passed to each application session cache
   */
   public EnterpriseSessionCache(long maxinactiveinterval){
      this.maxinactiveinterval=maxinactiveinterval;
      map=new HashMap();
   }   
   
   /**
   * Starts a session.
   */
   public void start(BiasSession session)throws Exception{
      // The session must have an application; the cache is created on first use.
      getApplicationSessionCache(session.getApplication().getName()).start(session);
   }
   /**
   * Ends a session.
   */
   public void end(BiasSession session)throws Exception{
      getApplicationSessionCache(session.getApplication().getName()).end(session);
   }   
   /**
   * Gets the session cache given an application name, creating it if absent.
   * @param appname an application name
   * @return the <code>ApplicationSessionCache</code> for this application
   */   
   public synchronized ApplicationSessionCache getApplicationSessionCache(String appname){
      // The lookup and the put must stay in one synchronized block, or two threads could each
      // create a cache for the same application and a session could be started in one and ended in
      // the other. A null appname gets its own cache under the null key.
      Object asc=map.get(appname);
      if(asc==null){
         asc=new ApplicationSessionCache(maxinactiveinterval);
         map.put(appname,asc);
      }
      return (ApplicationSessionCache)asc;
   }
}
