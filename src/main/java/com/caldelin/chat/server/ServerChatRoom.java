/*
 * A room that sends messages out to its members and hands membership and naming to the ChatRoom it
 * wraps. The application's content topic with the same name, if there is one, supplies the id and
 * resource name. Adding or removing a visible member tells the whole room. A member whose delivery
 * throws is removed as it fails. clear disconnects everyone and empties the wrapped room.
 */
package com.caldelin.chat.server;

import bias.app.Application;
import bias.app.ThrowBIASException;
import bias.app.chat.ChatMember;
import bias.app.chat.ChatRoom;
import bias.app.contman.ContentTopic;

import com.caldelin.chat.ChatMemberSocket;
import com.caldelin.chat.ChatMessage;
import com.caldelin.chat.MessageReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Subclass of ChatRoom that serves as a wrapper
 * to the room passed into the constructor and
 * delivers messages to its members.</p>
 */
public class ServerChatRoom extends ChatRoom implements MessageReceiver {

	private ChatRoom listener;
	private ContentTopic topic;
	
	/**
	 * CTOR no args
	 */
	public ServerChatRoom() {
	}
	
	/**
	 * CTOR
	 */
	public ServerChatRoom(ChatRoom listener, Application app) throws Exception {
		try {
			this.topic = app.
					getServices().
						getContentManagementService().
							getTopic(listener.getName());
		}
		catch (Exception e) {}
		ThrowBIASException.assertNotNull(this, listener, "listener");
		this.listener = listener;
	}

	/**
	 * Every member gets the message, the sender included. Removing a member whose delivery throws
	 * sends a leave notice through this same method, one level deeper.
	 */
	public void receive(ChatMessage message, ChatMember sender) throws Exception {
		// a copy, so members evicted on the way do not stop the broadcast
		List<Object> members = new ArrayList<Object>();
		getMembers().forEachRemaining(members::add);
		Iterator it = members.iterator();
		MessageReceiver member;
		while (it.hasNext()) {
			member = null;
			try {
				member = (MessageReceiver)it.next();
				member.receive(message, sender);
				/* 
				 * if the member cannot service a callback message exception
				 * its assumed to have exited therefore evicted
				 */
			}
			catch (Exception ex) {
				ex.printStackTrace();
				if (member instanceof ChatMember)
					remove((ChatMember)member);
			}
		}
	}
	
	/**
	 * The body lists visible member names, each followed by ';', for example "ann;bob;". Hidden
	 * chatlets such as the scribe are left out.
	 */
	public void sendUsers(ChatMemberSocket cp, int messageid) throws Exception {
		StringBuffer result = new StringBuffer();
		ChatMessage message = new ChatMessage();
		message.setId(messageid);
		message.setMessageType(ChatMessage.MSG_GETUSERS_NTF);
		Iterator it = getMembers();
		while (it.hasNext()) {
			try {
				ChatMember user = (ChatMember)it.next();
				if (user.getVisible()) {
					result.append(user.getUserName());
					result.append(';');
				}
			}
			catch (Exception e) {}
		}
		message.setBody(result.toString());
		cp.receive(message, null);
	}
	
	/**
	 * <p>Add member to this room; a visible member is
	 * announced to the room.</p>
	 * 
	 * @param member
	 * @exception Exception
	 */
	public void add(ChatMember member) throws Exception {
		// The member is added before the notice goes out, so it gets its own enter notice too.
		listener.add(member);
		if (member.getVisible()) {
			ChatMessage message = new ChatMessage();
			message.setMessageType(ChatMessage.MSG_ENTERROOM_NTF);
			message.setBody(member.getUserName());
			receive(message, member);
		}
	}

	public void remove(ChatMember member) throws Exception {
		// The member is removed first, so the leaving member does not get its own leave notice.
		listener.remove(member);
		if (member.getVisible()) {
			ChatMessage message = new ChatMessage();
			message.setMessageType(ChatMessage.MSG_LEAVEROOM_NTF);
			message.setBody(member.getUserName());
			receive(message, member);
		}
	}
	
	/**
	 * The logoff notice with the reason reaches every member, chatlets included. Then each socket
	 * member is closed, and the wrapped room is emptied even if any of this fails.
	 */
	public void clear(String reason) throws Exception {
		try {
			ChatMessage message = new ChatMessage();
			message.setMessageType(ChatMessage.MSG_LOGOFF_REQ);
			message.setBody(reason);
			receive(message, null);
			Iterator it = getMembers();
			while (it.hasNext()) {
				try {
					ChatMember user = (ChatMember)it.next();
					if (user instanceof ServerChatMember) {
						((ServerChatMember)user).close();
					}
				}
				catch (Exception e) {}
			}
		}
		finally {
			clear();
		}
	}
	
	public void clear() {
		listener.clear();
	}
	
	public void setId(int value) {
		listener.setId(value);
	}

	/**
	 * Returns -1 when no content topic was found for this room.
	 */
	public int getId() {
		if (topic == null)
			return -1;
		return topic.getId();
	}
	
	/**
	 * Returns an empty string when there is no topic or the topic lookup throws.
	 */
	public String getResourcename() {
		try {
			return topic.getResourcename();
		}
		catch (Exception ex) {
			return "";
		}
	}
	
	public void setName(String value) {
		listener.setName(value);
	}

	public String getName() {
		return listener.getName();
	}
	
	/* 
	 * logging is on when the _scribe chatlet is a member
	 */
	public boolean getLogging() {
		return listener.member("_scribe") != null;
	}

	public void setDescription(String value) {
		listener.setDescription(value);
	}

	public String getDescription() {
		return listener.getDescription();
	}

	public Iterator getMembers() {
		return listener.getMembers();
	}

	public int size() {
		return listener.size();
	}

	public int numberChatlets() {
		return listener.numberChatlets();
	}

	public int numberNonchatlets() {
		return listener.numberNonchatlets();
	}

	/**
	 * The cast throws if the member is not a MessageReceiver; a null member passes through as
	 * null.
	 */
	public MessageReceiver receiver(String name) {
		return (MessageReceiver)member(name); 
	}
	public ChatMember member(String name) {
		return listener.member(name);
	}

	public Iterator getChatlets() {
		return listener.getChatlets();
	}

	public Iterator getNonchatlets() {
		return listener.getNonchatlets();
	}
	
	public String toString() {
		try {
			return listener.toString();
		}
		catch (Exception ex) {
			return "unknown server chat room";
		}
	}
	
}
