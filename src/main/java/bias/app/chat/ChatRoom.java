/*
 * A security Resource that tracks a chat room's occupants, keyed by user name. Each member is
 * stored in occs and also in exactly one of chatlets or nonchatlets, depending on whether it is a
 * Chatlet. add, remove and clear update all three maps together, which keeps the counts
 * consistent.
 */
package bias.app.chat;

import bias.security.Resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatRoom
extends Resource
{
	private static final long				serialVersionUID	= 1L;
	private Map<String,ChatMember>	occs;
	private Map<String,Chatlet>		chatlets;
	private Map<String,ChatMember>	nonchatlets;

	public ChatRoom()
	{
		occs = new HashMap<String,ChatMember>();
		chatlets = new HashMap<String,Chatlet>();
		nonchatlets = new HashMap<String,ChatMember>();
	}
	public ChatRoom(String name)
	{
		this();
		setName(name);
	}

	public Iterator<ChatMember>	getMembers()
	{
		return occs.values().iterator();
	}
	public int size()
	{
		return occs.size();
	}
	public int numberChatlets()
	{
		return chatlets.size();
	}
	public int numberNonchatlets()
	{
		// Derived by subtraction rather than read from nonchatlets: 5 occupants with 2 chatlets
		// gives 3.
		return size()-numberChatlets();
	}

	public void add(ChatMember proxy) throws Exception
	{
		// A second member with the same user name replaces the first.
		occs.put(proxy.getUserName(), proxy);
		if (proxy instanceof Chatlet)
			chatlets.put(proxy.getUserName(),(Chatlet)proxy);
		else
			nonchatlets.put(proxy.getUserName(), proxy);
	}

	public void remove(ChatMember proxy) throws Exception
	{
		// Removal goes by user name, so any member object with that name removes the entry.
		occs.remove(proxy.getUserName());
		if (proxy instanceof Chatlet)
			chatlets.remove(proxy.getUserName());
		else
			nonchatlets.remove(proxy.getUserName());
	}

	public ChatMember member(String name)
	{
		return occs.get(name);
	}

	public Iterator<Chatlet> getChatlets()
	{
		return chatlets.values().iterator();
	}

	public Iterator<ChatMember> getNonchatlets()
	{
		return nonchatlets.values().iterator();
	}

	public void clear()
	{
		occs.clear();
		chatlets.clear();
		nonchatlets.clear();
	}
}
