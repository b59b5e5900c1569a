/*
 * Keeps one application's live BiasSession objects in a map keyed by session id. Its methods are
 * synchronized so request threads can share the map. Each start first prunes sessions whose
 * isValid reports expiry, writing a logoff entry to the user log for each one, and then registers
 * the new session; end removes one session by id.
 */
package bias.jsp;

import bias.app.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ApplicationSessionCache
	implements Serializable
{
	
	private HashMap<String, BiasSession> sessions;
	private long maxinactiveinterval;
	private transient Application app;
	
	public ApplicationSessionCache(Application app)
	{
		sessions = new HashMap<String, BiasSession>();
		this.app = app;
	}
	
	public ApplicationSessionCache(long maxinactiveinterval)
	{
		sessions = new HashMap<String, BiasSession>();
		this.maxinactiveinterval = maxinactiveinterval;
	}
	
	public synchronized void start(BiasSession biassession)
	{
		// Pruning happens only here, so expired sessions stay in the map until the next session
		// starts.
		clear();
		sessions.put(biassession.getId(), biassession);
	}
	
	public synchronized void end(BiasSession biassession)
	{
		sessions.remove(biassession.getId());
	}
	
	private synchronized void clear()
	{
		List<BiasSession> to_be_removed = new ArrayList<BiasSession>();
		BiasSession s;
		
		// Expired sessions are collected first and removed in a second pass, because removing from
		// the map while iterating its key set would throw ConcurrentModificationException.
		for(Iterator<String> it = sessions.keySet().iterator(); it.hasNext(); )
		{
			String sessionid = it.next();
			s = sessions.get(sessionid);
			if(!s.isValid())
			{
				to_be_removed.add(s);
			}
		}	
		
		for(Iterator<BiasSession> it2 = to_be_removed.iterator(); it2.hasNext(); )
		{
			BiasSession b = it2.next();
			// end still runs even when writing the logoff entry fails.
			try
			{
				Application app = (Application)b.getApplication();
				app.getServices().getUserLogService().log(b.getUser(), "logoff", b);
			}
			catch(Exception e)
			{
				//can't do anything here
			}
			end(b);
		}
	}
	
	public synchronized Collection<BiasSession> getSessions()
	{
		// a copy, as the map may change while the caller reads it
		return new ArrayList<BiasSession>(sessions.values());
	}
	
	public synchronized BiasSession getSession(String sessionid)
	{
		for(Iterator<String> it = sessions.keySet().iterator(); it.hasNext(); )
		{
			String newSessionId = it.next();
			if (newSessionId.equals(sessionid))
			{
				return sessions.get(newSessionId);	
			}
		}
		
		return null;
	}
}
