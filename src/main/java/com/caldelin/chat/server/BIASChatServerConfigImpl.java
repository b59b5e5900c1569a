/*
 * Builds and caches one chat house per application, turning each configured chat room into a
 * server room that also holds the room's active chatlets. getHouse loads a house on first use and
 * then serves it from _houses until reload evicts its members and drops it, so the next getHouse
 * builds it again. login checks a user name and password against the application's realm, and
 * joinSession finds an existing web session by its id.
 */
package com.caldelin.chat.server;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.app.chat.ChatRoom;
import bias.app.chat.Chatlet;
import bias.jsp.BiasSession;
import bias.jsp.UserManager;
import bias.security.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BIASChatServerConfigImpl implements ChatServerConfig {

	private static final long serialVersionUID = 1L;

	public BIASChatServerConfigImpl() throws Exception {}

	/**
	 * Keyed by application name; entries are added only by getHouse and removed only by reload.
	 */
	private Map<String,ServerChatHouse> _houses = Collections.synchronizedMap(new HashMap<String,ServerChatHouse>());

	/**
	 * Fails when the application has no chat rooms. Only chatlets that extend ChatletImpl go into
	 * the new room; other chatlets are left out.
	 */
	private ServerChatHouse loadHouse(String housename) throws Exception {
		Application app = BIAS.getApplication(housename);
		Map<String, ChatRoom> roommap = 
			app.getServices().getChatService().getRooms();
		if (roommap.size() == 0)
			ThrowBIASException.noChatRooms(housename);
		ServerChatHouse result = new ServerChatHouse(app);
		Iterator<String> rooms = roommap.keySet().iterator();
		while(rooms.hasNext()) {
			String name = rooms.next();
			ChatRoom room = roommap.get(name);
			ServerChatRoom _room = new ServerChatRoom(room, app);
			Iterator<Chatlet> chatlets = room.getChatlets();
			while(chatlets.hasNext()) {
				Chatlet c = chatlets.next();
				try {
					if (c instanceof ChatletImpl) {
						ChatletImpl ci = (ChatletImpl)c;
						// init runs before add, so the chatlet already knows its house and room
						// when the room announces it.
						ci.init(result, _room);
						ci.setActive(true);
						_room.add(ci);
					}
				} catch (Exception ex) {
					app.getLogger().error(this, ex, c.getUserName());
				}
			}
			result.addRoom(_room);
		}
		return result;
	}

	// one connection at a time loads a house, so each application has one
	public synchronized ServerChatHouse getHouse(String house) throws Exception {
		ServerChatHouse _house = _houses.get(house);
		if (_house == null) {
			_house = loadHouse(house);
			_houses.put(house, _house);
		}
		return _house;
	}

	/**
	 * Members hear the reason and are disconnected; the house is then loaded again the next time
	 * getHouse is called.
	 */
	public void reload(String housename) throws Exception {
		// a house not loaded yet has no members to evict
		ServerChatHouse house = _houses.get(housename);
		if (house != null)
			house.evictMembers("reconfiguring");
		_houses.remove(housename);
	}

	/**
	 * The user comes back from the application's realm authentication; a failed check surfaces as
	 * whatever authenticate throws.
	 */
	public User login(String application, String username, String password)
			throws Exception {
		return
			BIAS.getApplication(application).
				getRealm().
					getAuthentication().
						authenticate(username, password);
	}

	/**
	 * The username is not used: the session is looked up only by application and session id.
	 */
	public BiasSession joinSession(
									String application, 
									String username, 
									String sessionid)
			throws Exception {
		return UserManager.getSession(application, sessionid);
	}

	/**
	 * Lists only houses loaded so far, so a house that was never requested is not visited when the
	 * server shuts down.
	 */
	public Iterator<ServerChatHouse> getHouses() {
		return _houses.values().iterator();
	}

}
