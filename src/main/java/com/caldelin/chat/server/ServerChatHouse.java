/*
 * A house holds the chat rooms of one application and answers room requests from connected
 * members. Whether a member may enter a room is always asked of the application's chat service.
 * The rooms are expected to be ServerChatRoom instances, since several methods cast them to that
 * type. switchRoom moves a member between rooms, sendRooms lists the rooms a member may enter, and
 * evictMembers empties every room.
 */
package com.caldelin.chat.server;

import bias.app.Application;
import bias.app.chat.ChatHouse;
import bias.app.chat.ChatRoom;

import com.caldelin.chat.ChatMessage;

import java.util.Iterator;

/**
 * ChatHouse for server chat.
 */
public class ServerChatHouse extends ChatHouse {

	private Application app;
	
	public ServerChatHouse(Application app) {
		this.app = app;
	}

	/**
	 * Returns the first room, in getRooms order, that the member may enter, and throws when there
	 * is none.
	 */
	public ServerChatRoom getDefaultRoom(ServerChatMember sender) 
	throws Exception {
		Iterator it = getRooms();
		while (it.hasNext()) {
			ServerChatRoom room = (ServerChatRoom)it.next();
			if (canEnter(room, sender))
				return room;
		}
		throw new Exception("no default room: " + app.getName());
	}
	
	/**
	 * A null target changes nothing. Steps run in this order: leave the old room, send the
	 * confirmation, join the new room, then record it. Because the sender is added before the room
	 * is stored, the sender also gets its own enter notice.
	 */
	public void switchRoom(
							ServerChatMember sender, 
							String to_room, 
							int messageid)
						throws Exception {
		if (to_room == null)
			return;
		ServerChatRoom new_room = (ServerChatRoom)getRoom(to_room);
		if (new_room == null)
			throw new Exception("room unavailable: " + to_room);
		if (!canEnter(new_room, sender))
			throw new Exception("cannot enter room: " + to_room);
		ServerChatRoom old_room = null;
		// Before the member's first room, getRoom has no name to look up, so a failed lookup just
		// means there is no room to leave.
		try {
			old_room = (ServerChatRoom)getRoom(sender.getRoom());
		}
		catch (Exception e) {}
		if (old_room != null)
			old_room.remove(sender);
		/* confirmation */
		ChatMessage message = new ChatMessage();
		message.setMessageType(ChatMessage.MSG_CHANGEROOM_NTF);
		message.setId(messageid);
		message.setBody(new_room.getName());
		sender.receive(message, null);
		new_room.add(sender);
		sender.setRoom(new_room);
	}
	
	/**
	 * Enumerate on rooms in house and send the ones
	 * the calling sender can enter.
	 */
	public void sendRooms(ServerChatMember cp, int messageid) 
	throws Exception {
		StringBuffer result = new StringBuffer();
		ChatMessage message = new ChatMessage();
		message.setId(messageid);
		message.setMessageType(ChatMessage.MSG_GETROOMS_NTF);
		Iterator it = getRooms();
		while (it.hasNext()) {
			ChatRoom room = (ChatRoom)it.next();
			try {
				if (canEnter(room, cp)) {
					result.append(room.getName());
					result.append(':');
					result.append(room.getDescription());
					result.append(';');
				}
			}
			catch (Exception e) {}
		}
		message.setBody(result.toString());
		cp.receive(message, null);
	}
	
	/**
	 * An exception from one room's clear stops the loop, so later rooms keep their members.
	 */
	public void evictMembers(String reason) throws Exception {
		Iterator it = getRooms();
		while (it.hasNext()) {
			ServerChatRoom room = (ServerChatRoom)it.next();
			room.clear(reason);
		}
	}
	
	public String getName() {
		return app.getName();
	}
	
	public Application getApplication() {
		return app;
	}
	
	private boolean canEnter(ChatRoom room, ServerChatMember sender)
	throws Exception {
		return
			this.app.getServices().getChatService().canEnter(room, sender.getUser());
	}
	
}
