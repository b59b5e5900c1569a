/*
 * Declares session management in which sessions are security resources with opening and closing
 * dates. Returns are recorded, reset and queried for each user within a session, and statistics
 * and user assignment are also handled by resource id.
 */
package bias.app.returningofficer;

import bias.app.BIASService;
import bias.security.Resource;
import bias.security.ResourceList;
import bias.security.UserList;

import java.util.Date;

public interface ReturningOfficerService extends BIASService
{
	public ResourceList getSessions() throws Exception;
	/**
	 * This overload takes a session id, while the one above takes no arguments.
	 */
	public ResourceList getSessions(int sessionid) throws Exception;
	public Resource getSession(String name) throws Exception;
	public Resource getSession(int resourceid) throws Exception;
	public int newSession(Resource session,Date opening,Date closing) throws Exception;
	public void deleteSession(int resourceid) throws Exception;
	
	/**
	 * These three calls record, undo and check a single user's return in a session.
	 */
	public void makeReturn(int sessionid,int userid) throws Exception;
	public void resetReturn(int sessionid,int userid) throws Exception;
	public boolean hasReturned(int sessionid,int userid) throws Exception;
	
	public ReturnableSessionStatistics getStatistics(int resourceid) throws Exception;
	public void addUsers(UserList users,int resourceid) throws Exception;
	
}
