/*
 * The contract the chat server uses to find houses, check logons, join web sessions and reload a
 * house. ServerChatMember calls getHouse, login and joinSession while a client logs on, and
 * ChatServer calls reload and getHouses.
 */
package com.caldelin.chat.server;

import bias.jsp.BiasSession;
import bias.security.User;

import java.io.Serializable;
import java.util.Iterator;

public interface ChatServerConfig extends Serializable {

	/**
	 * Returns the house for an application name, loading it if needed.
	 */
	public ServerChatHouse getHouse(String house) throws Exception;

	public User login(
						String application, 
						String username, 
						String password)
			throws Exception;

	public BiasSession joinSession(
									String application, 
									String username, 
									String sessionid)
			throws Exception;
	
	/**
	 * Evicts the members of the named house so that it is built again.
	 */
	public void reload(String housename) throws Exception;

	/**
	 * Houses whose members are evicted when the server shuts down.
	 */
	public Iterator getHouses();

}
