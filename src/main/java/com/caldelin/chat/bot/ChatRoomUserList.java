/*
 * Maps user names to their info and treats each lookup as activity by that user.
 */
package com.caldelin.chat.bot;

import java.util.Enumeration;
import java.util.Hashtable;

public class ChatRoomUserList
{
	private Hashtable m_Users = new Hashtable();
	
	public ChatRoomUserInfo getUser(String name)
	{
		// A missing or null name makes the lookup throw, which is caught to return null; a found
		// user's last-action time is refreshed.
		ChatRoomUserInfo result = null;
		try
		{
			result = (ChatRoomUserInfo)m_Users.get(name);
			result.didSomething();
		}
		catch (Exception ex)
		{
			result = null;
		}
		return result;
	}
	
	public void addUser(ChatRoomUserInfo user)
	{
		// A user with an existing name replaces the earlier entry.
		m_Users.put(user.getName(), user);
	}
	public void removeUser(String name)
	{
		m_Users.remove(name);
	}
	public Enumeration getUserNames()
	{
		return m_Users.keys();
	}
}
