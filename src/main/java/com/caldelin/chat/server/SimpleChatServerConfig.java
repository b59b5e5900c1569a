/*
 * A minimal config that ignores application names and works only with the host application. Each
 * getHouse call builds a fresh house holding one plain ChatRoom named "lobby". Logons are checked
 * against the host application's realm, and joining a web session is always refused.
 */
package com.caldelin.chat.server;

import bias.app.BIAS;
import bias.app.chat.ChatRoom;
import bias.jsp.BiasSession;
import bias.security.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* simple config */
public class SimpleChatServerConfig implements ChatServerConfig {

	public SimpleChatServerConfig() {
	}

	/**
	 * Nothing is cached, so every call returns a new house and members who log on separately never
	 * share one.
	 */
	public ServerChatHouse getHouse(String housename) throws Exception {
		ServerChatHouse result = 
			new ServerChatHouse(BIAS.getHostApplication());
		ChatRoom room = new ChatRoom("lobby");
		result.addRoom(room);
		return result;
	}

	public User login(String application, String username, String password)
			throws Exception {
		return BIAS.getHostApplication().getRealm().getAuthentication().authenticate(username, password);
	}

	public BiasSession joinSession(String application, 
							String username, 
							String sessionkey) throws Exception {
		// Always throws, so a logon that asks to join a session always gets MSG_LOGON_FAIL.
		throw new Exception("Cannot join a session");
	}

	/**
	 * Has nothing to do, because no house is kept between calls.
	 */
	public void reload(String name) throws Exception {
	}

	/**
	 * The single house here is new and empty, so shutdown eviction has no members to reach.
	 */
	public Iterator getHouses() {
		List d = new ArrayList();
		try {
			d.add(new ServerChatHouse(BIAS.getHostApplication()));
		} catch (Exception e) {}
		return d.iterator();
	}

}
