/*
 * Contract for per-user activity logging. log records an event and extra information for a user.
 * The queries filter by a single sender name or by a whole UserList, and also by category and time
 * window. They either stream the matching events to a receiver or return only how many there are.
 */
package bias.app.log;

import bias.app.BIASService;
import bias.security.User;
import bias.security.UserList;

import java.util.Date;

/**
 * The activity log of the users of an application. A null sender, category, from or to does not
 * filter.
 */
public interface UserLogService extends BIASService
{
    public void log(User user, String event, Object extrainfo) throws Exception;

    public void getEvents(String sender, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception;

    public void getEvents(UserList users, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception;

    public int countEvents(String sender, String category, Date from, Date to) throws Exception;

    public int countEvents(UserList users, String category, Date from, Date to) throws Exception;
}
