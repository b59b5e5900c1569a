/*
 * Ties a user, an application, a transaction manager and an optional HttpSession together under a
 * string id. Expiry is judged from the HttpSession's idle time.
 */
package bias.jsp;

import bias.app.BIAS;
import bias.app.PlainApplication;
import bias.security.User;

import jakarta.servlet.http.HttpSession;

import java.io.Serializable;

public class BiasSession
	implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private User usr;
	/**
	 * Transient, so after deserialization getApplication looks the application up again from the
	 * user's realm.
	 */
	private transient PlainApplication app;
	private transient WebTransactionManager txnman;
	private transient HttpSession sess;
	private String id;
	
	public BiasSession(final User user,
					   final PlainApplication application,
					   final HttpSession session){
		
		this(user,application,new WebTransactionManager(),session);
	}
	
	public BiasSession(final User user,
					   final PlainApplication application, 
					   final WebTransactionManager transman, 
					   final HttpSession session)
	{
		usr = user;
		app = application;
		sess = session;
		// Without an HttpSession, the id is the text of a random double.
		if(sess == null){id = String.valueOf(Math.random());}
		else{id = sess.getId();}
		txnman = transman;
	}
	
	public User getUser(){
		return usr;
	}
	
	public synchronized PlainApplication getApplication() throws Exception{
		if(app == null){
			app = (BIAS.getApplication(usr.getRealm()));
		}
		return app;
	}
	
	public WebTransactionManager getTransactionManager(){
		return txnman;
	}
	
	public String getId(){
		return id;
	}

	/**
	 * A session with no HttpSession, or whose check throws, counts as valid. With a max inactive
	 * interval of 1800 s the limit is 1,800,000 ms, so 1,000,000 ms idle is still valid.
	 */
	public boolean isValid(){
		try{
			//max inactive interval is in seconds, elapsed time in milliseconds
			return sess != null ? getLastAccessedTime() < sess.getMaxInactiveInterval() * 1000L : true;
		}
		catch(Exception ex){return true;}
	}
	
	/**
	 * Returns milliseconds since the last access, not a timestamp, and 0 when there is no
	 * HttpSession.
	 */
	public long getLastAccessedTime(){
		try{
			return System.currentTimeMillis() - sess.getLastAccessedTime();
		}
		catch(Exception ex){return 0L;}
	}
	
	@Override
	public String toString(){
		return usr.getName() + ":" + id;
	}
}
