/*
 * Lists users as content, either the members of the group named by _groupname or all users, then
 * optionally narrows the list. With _querytype "bykey_and" or "bykey_or", key_ parameters are
 * matched against profiles, and with "byloggedin_users" the list is replaced. Any other value,
 * including the default "bystream", keeps the list as loaded. usersToContent then converts the
 * users in order.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;
import bias.jsp.UserManager;
import bias.jsp.tagext.TagParamsFacade;
import bias.security.User;
import bias.security.UserList;

import com.caldelin.bias.admin.UserChooser;
import com.caldelin.bias.admin.UserChooserFilter;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Iterator;

public class BIASUserQuery extends BIASQuery
{
	public BIASUserQuery() 
	{
	}

	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("users");
		result.setDescription("user list");
		return result;
	}	
	
	public WebContentList query() throws Exception
	{
		String type = tag.getParameter("_querytype", "bystream");
		UserList users = null;
		
		if (tag.getParameter("_groupname") != null)
			users = tag.getApp().getRealm().getElementManager().getUsersForGroup(tag.getParameter("_groupname"), true);
		else
			users = tag.getApp().getRealm().getElementManager().getUsers(true);
		
		if (type.equals("bykey_and"))
			users = searchByKeyAND(tag, users);
		else
			if (type.equals("bykey_or"))
				users = searchByKeyOR(tag, users);
			else
				if (type.equals("byloggedin_users"))
					users = searchByLoggedIn(tag, users);
		
		return usersToContent(users);
	}	

	/**
	 * Each key_ parameter becomes a select filter on one chooser that starts with all the given
	 * users.
	 */
	private UserList searchByKeyAND(TagParamsFacade tag, UserList users)
	{
		UserChooser uc = new UserChooser();
		uc.getUsers().add(users);
		
		Iterator<String> iter = tag.getParameterMap("key_", true).keySet().iterator();
		
		while (iter.hasNext())
		{
			UserChooserFilter ucf = new UserChooserFilter();
			ucf.select = true;
			ucf.name = iter.next();
			ucf.value = tag.getParameter("key_" + ucf.name);
			
			uc.addFilter(ucf);
		}
		
		return uc.getUsers();
	}
	
	/**
	 * A user is added once for each key whose profile value equals the parameter ignoring case, so
	 * a user matching two keys appears twice. A user without that profile entry is skipped for
	 * that key.
	 */
	private UserList searchByKeyOR(TagParamsFacade tag, UserList users)
	{
		UserList moreUsers = new UserList();
		
		for (int i = 0 ; i < users.size() ; i++)
		{
			User user = users.get(i);
			Iterator<String> iter = tag.getParameterMap("key_", true).keySet().iterator();
	
			while (iter.hasNext())
			{
				String name = iter.next();
				String value = tag.getParameter("key_" + name);
				String profvalue = user.getProfile().get(name);
				
				if (profvalue != null)
					if (profvalue.equalsIgnoreCase(value))
						moreUsers.add(user);
			}				
		}
		
		return moreUsers;
	}
	
	/**
	 * Ignores the list passed in and returns UserManager's users for the current request, so
	 * _groupname does not narrow this mode.
	 */
	private UserList searchByLoggedIn(TagParamsFacade tag, UserList users) throws Exception
	{
		return UserManager.getUsers((HttpServletRequest) pageContext.getRequest());
	}
}
