/*
 * Reads user log events or event counts through the user log service and returns them as content.
 * query picks a mode from _querytype, compared ignoring case with "byuser" as the default. The
 * modes are the events of one user, the event count of one user, the count for a group, and, for
 * any other value, the events of a group. Event modes pass a _LogListener to getEvents and return
 * the list it collects in result; count modes wrap the number in one item.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.UserList;

import java.util.Date;

public class BIASUserLogQuery extends BIASQuery
{
	public BIASUserLogQuery() 
	{
	}

	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("userlog");
		result.setDescription("user log file");
		return result;
	}	
	
	public WebContentList query() throws Exception
	{
		String querytype = tag.getParameter("_querytype", "byuser");
		String category = tag.getParameter("_category");
		Date datefrom = null, dateto = null;
		
		// Both bounds are epoch milliseconds; a missing or unreadable value leaves that bound null
		// instead of failing the query.
		try
		{		
			datefrom = new Date(tag.assertLong("_fromdate"));
		}
		catch (Exception ex)
		{
		}
		try
		{
			dateto = new Date(tag.assertLong("_todate"));
		}
		catch (Exception ex)
		{
		}
		
		_LogListener listener = new _LogListener();

		if (querytype.equalsIgnoreCase("byuser"))
			return query(tag.getParameter("_username"), category, datefrom, dateto, listener);
		else
			if (querytype.equalsIgnoreCase("bycount_user"))
			{
				return convert(tag.getApp().getServices().getUserLogService().countEvents(tag.getParameter("_username"), category, datefrom, dateto));
			}
			else
			{
				// Any type other than byuser and bycount_user reaches here and loads the members
				// of _groupname.
				String groupname = tag.getParameter("_groupname");
				UserList users = tag.getApp().getRealm().getElementManager().getUsersForGroup(groupname, false);
				
				if (querytype.equalsIgnoreCase("bycount_group"))
					return convert(tag.getApp().getServices().getUserLogService().countEvents(users, category, datefrom, dateto));
				else
				{
					tag.getApp().getServices().getUserLogService().getEvents(users, category, datefrom, dateto, listener);
					return listener.result; 
				}
			}
	}

	public WebContentList query(String username, String category,
        	Date datefrom, Date dateto, _LogListener listener) throws Exception
    	{
		tag.getApp().getServices().getUserLogService().getEvents(username, category, datefrom, dateto, listener);
  		return listener.result; 
    	}

	/**
	 * Wraps a count in a single item whose size holds it; for example, 12 events give one item
	 * with size 12.
	 */
	public WebContentList convert(int size)
	{
		WebContentList result = new WebContentList();
		WebContent cont = new WebContent();
		cont.setSize(size);
		result.add(cont);
		return result;
	}
	
}
