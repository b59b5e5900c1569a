/*
 * The base class for server-side chatlets, which are members of a room that run on the server
 * instead of behind a socket. The house builds each one, calls init with its house and room, and
 * activates it with setActive. The room then delivers messages through receive, which hands them
 * to doReceive. speak and whisper send only while the chatlet is active, and they use the room
 * stored by init.
 */
package com.caldelin.chat.server;

import bias.app.chat.ChatMember;
import bias.app.chat.Chatlet;

import com.caldelin.chat.ChatMessage;
import com.caldelin.chat.MessageReceiver;

/**
 * <p>Base class for Chatlets operating in a "ServerChatRoom"
 * and "ServerChatHouse" context; implementation classes
 * implement <code>doReceive</code>; use methods <code>speak</code>
 * and <code>whisper</code> to interact with other chatlets and
 * chat members; use <code>getHouseObject,getRoom,getHouse</code>
 * to obtain runtime context objects.</p>
 * 
 * <p><code>init</code> stores the house and room and then
 * calls <code>doInit</code>, which can be overridden
 * for custom initialisation work.</p>
 */
public abstract class ChatletImpl extends Chatlet implements MessageReceiver {
	
	/**
	 * Null until init, so getHouse and getRoom return null before then.
	 */
	private ServerChatHouse domain;
	private ServerChatRoom room;
	
	/**
	 * Final, so every message reaches subclasses through doReceive alone.
	 */
	final public void receive(ChatMessage message, ChatMember sender)
			throws Exception {
		doReceive(message, sender);
	}

	/**
	 * <p>
	 * Override to perform custom initialisation;
	 * <code>getHouseObject,getRoom,getHouse</code> will return valid
	 * values in this method.
	 * </p>
	 * @throws Exception
	 */
	protected void doInit() throws Exception {
	}

	/**
	 * <p>
	 * Process a received ChatMessage; MessageReceiver.receive invokes this 
	 * method.
	 * </p>
	 * @param message
	 * @param sender
	 * @throws Exception
	 */
	abstract protected void doReceive(ChatMessage message, ChatMember sender)
			throws Exception;

	/**
	 * Override for custom checks on active property;
	 * <code>setActive</code> calls this method prior
	 * to updating state of active flag.
	 * 
	 * @param value
	 * @throws Exception - to prevent value going active
	 */
	protected void checkActivate(boolean value) throws Exception {
	}

	/**
	 * The house and room are stored before doInit, so doInit can already use them.
	 */
	public final void init(ServerChatHouse house, ServerChatRoom room) throws Exception {
		domain = house;
		this.room = room;
		doInit();
	}

	final protected ServerChatHouse getHouseObject() {
		return domain;
	}
	
	/**
	 * @return name of the room where this chatlet is operating; or null
	 */
	public final String getRoom() {
		return room == null ? null : room.getName(); 
	}

	/**
	 * @return String representation of the ServerChatHouse where this 
	 * chatlet is operating; or null.
	 */
	public final String getHouse() {
		return domain == null ? null : domain.getName();
	}

	/**
	 * Use to activate or deactivate the chatlet. Setting state is
	 * checked first (<code>checkActivate</code>);
	 * any <code>Exception</code> raised will halt the change "silently".
	 * 
	 * @param value new active state
	 */
	public final void setActive(boolean value) {
		// Setting the state it already has does nothing and does not call checkActivate.
		if (getActive() == value)
			return;
		try {
			checkActivate(value);
			super.setActive(value);
		}
		catch (Exception ex) {
			// A veto from checkActivate is only printed; the caller is not told.
			debug("" + ex);
		}
	}

	/**
	 * Sends MSG_CHAT to every member of the room, this chatlet included, with the chatlet's user
	 * name as sender. Returns false when the chatlet is inactive or the room's receive throws.
	 * Before init the room is null, so the call fails and returns false.
	 */
	public final boolean speak(String value) {
		if (!getActive())
			return false;
		ChatMessage msg = new ChatMessage();
		msg.setSender(getUserName());
		msg.setMessageType(ChatMessage.MSG_CHAT);
		msg.setBody(value);
		try {
			room.receive(msg, this);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The recipient is looked up by its name in the room. Any failure, such as an unknown name, is
	 * dropped without notice.
	 */
	public final void whisper(String value, String userto) {
		if (!getActive())
			return;
		ChatMessage msg = new ChatMessage();
		msg.setSender(getUserName());
		msg.setMessageType(ChatMessage.MSG_WHISPER);
		msg.setBody(value);
		try {
			room.receiver(userto).receive(msg, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Prefixes the output with the chatlet's user name, so lines from several chatlets can be told
	 * apart.
	 */
	protected void debug(String value) {
		System.out.println(getUserName() + ": " + value);
	}
	
	
}
