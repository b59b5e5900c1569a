/*
 * Serves one connected chat client. The socket superclass reads incoming messages and passes each
 * one to handleMessage, which sends it on by type to the house, the room or a platform request. A
 * logon sets the user, the optional web session and the house; joining a room sets the room.
 * Before those steps the getters return null, and room or house requests fail. Replies go back to
 * the client through receive with this member.
 */
package com.caldelin.chat.server;

import bias.jsp.BIASServletRequest;
import bias.jsp.BiasSession;
import bias.jsp.tagext.ActionTag;
import bias.security.Resource;
import bias.security.User;

import com.caldelin.chat.ChatMemberSocket;
import com.caldelin.chat.ChatMessage;
import com.caldelin.chat.MessageReceiver;
import com.caldelin.chat.UnhandledMessageException;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * Wrapper for socket connection from chat client;
 * provides user level chat specific functionality
 * to service the client relating to messages.
 */
public class ServerChatMember extends ChatMemberSocket implements Observer {

	private User user;
	private BiasSession session;
	private ServerChatRoom room;
	private ServerChatHouse house;
	private ChatServer server;
	/**
	 * Held while a member is made: its socket thread starts in the super constructor and
	 * handles nothing until the member has its server.
	 */
	static final Object CONSTRUCTING = new Object();
	
	public ServerChatMember(
							ChatServer server, 
							Socket s, 
							long timeout)
			throws Exception {
		super(s, timeout);
		setCallback(this);
		this.server = server;
	}

	/**
	 * The empty synchronized block waits until the accept loop has finished building this member.
	 * Message types that are not listed are ignored. Any failure, including a message that arrives
	 * before logon while house or room is still null, is rethrown as UnhandledMessageException.
	 */
	protected void handleMessage(ChatMessage message)
			throws UnhandledMessageException {
		synchronized (CONSTRUCTING) {
		}
		try {
			String body = message.getBody();
			switch (message.getMessageType()) {
				case ChatMessage.MSG_LOGON_REQ :
					// The logon body is app;user;secret;flag. For "shop;ann;pw;true" the
					// delimiters are at 4, 8 and 11, which gives app "shop", user "ann", secret
					// "pw" and joinsession true. A missing ';' makes substring throw.
					int delim_index1 = body.indexOf(';');
					int delim_index2 = body.indexOf(';', delim_index1 + 1);
					int delim_index3 = body.indexOf(';', delim_index2 + 1);
					String appname = body.substring(0, delim_index1);
					String username = 
						body.substring(delim_index1 + 1, delim_index2);
					String secret = 
						body.substring(delim_index2 + 1, delim_index3);
					boolean joinsession = 
						Boolean.valueOf(body.substring(delim_index3 + 1)).booleanValue();
					login(appname, username, secret, message.getId(), joinsession);
					break;
				case ChatMessage.MSG_CHANGEROOM_REQ :
					house.switchRoom(this, body, message.getId());
					break;
				case ChatMessage.MSG_CHAT :
					// The sender name is always reset to the logged-on user, so a client cannot
					// send a message under another name.
					message.setMessageType(ChatMessage.MSG_CHAT);
					message.setSender(getUserName());
					room.receive(message, this);
					break;
				case ChatMessage.MSG_GETROOMS_REQ :
					house.sendRooms(this, message.getId());
					break;
				case ChatMessage.MSG_GETUSERS_REQ :
					room.sendUsers(this, message.getId());
					break;
				case ChatMessage.MSG_WHISPER :
					whisper(message);
					break;
				case ChatMessage.MSG_LOGOFF_REQ :
					logoff();
					break;
				case ChatMessage.MSG_BIASACTION_REQ :
					biasAction(message);
					break;
				case ChatMessage.MSG_BIASRESOURCEREAD_REQ :
					biasResourceReadRequest(message);
					break;
				case ChatMessage.MSG_BIASRESOURCEWRITE_REQ :
					biasResourceWriteRequest(message);
					break;
			}
		}
		catch (Exception ex) {
			throw new UnhandledMessageException(message, ex);
		}
	}

	/**
	 * With joinsession the secret is treated as a session id and the user comes from that session;
	 * without it the secret is checked as a password. Failure sends MSG_LOGON_FAIL with the
	 * exception class and message and leaves the member as it was. Success sends MSG_LOGON_OK
	 * naming the default room, but it does not join that room.
	 */
	private void login(
						String appname, 
						String username, 
						String secret, 
						int messageid, 
						boolean joinsession)
			throws Exception {
		try {
			// the member moves to the house only once the user is known in it
			ServerChatHouse newhouse = server.getConfig().getHouse(appname);
			if (joinsession) {
				session = server.getConfig().joinSession(appname, username, secret);
				user = session.getUser();
			}
			else
				user = server.getConfig().login(appname, username, secret);
			house = newhouse;
		}
		catch (Exception ex) {
			ChatMessage msg = new ChatMessage();
			msg.setId(messageid);
			msg.setMessageType(ChatMessage.MSG_LOGON_FAIL);
			ex.printStackTrace();
			msg.setBody("[" + ex.getClass().getName() + 
						"] " + ex.getMessage());
			receive(msg, this);
			return;
		}
		ChatMessage msg = new ChatMessage();
		msg.setId(messageid);
		msg.setMessageType(ChatMessage.MSG_LOGON_OK);
		// If no room in the house lets this user in, getDefaultRoom throws here, after house and
		// user have already been set.
		msg.setBody(house.getDefaultRoom(this).getName());
		receive(msg, this);
	}

	/**
	 * The body is name;text. For "bob;hi" the split at index 3 gives the recipient "bob" and the
	 * text "hi". A body without ';' makes substring throw.
	 */
	private void whisper(ChatMessage message) throws Exception {
		int pos = message.getBody().indexOf(';');
		/* 
		 * this is not a user name but room based
		 * name (may not be the username in which
		 * case is SYSTEM specials like _scribe etc.)
		 */
		String userto = message.getBody().substring(
								0, 
								pos);
		MessageReceiver to = room.receiver(userto);
		String mess = message.getBody().substring(pos + 1);
		ChatMessage m = new ChatMessage();
		m.setSender(getUserName());
		m.setMessageType(ChatMessage.MSG_WHISPER);
		m.setBody(mess);
		m.setId(message.getId());
		to.receive(m, this);
	}
	
	/**
	 * The body is a list of name=value pairs separated by ';', for example
	 * "actionid=save;title=x". When a name is repeated, the last value wins. A pair without '='
	 * throws, and a missing actionid makes the toString call throw.
	 */
	private void biasAction(ChatMessage message) throws Exception {
		ActionTag tag = new ActionTag(); 
		StringTokenizer st = 
			new StringTokenizer(message.getBody(), ";");
		Map<String, String> params = new HashMap<String, String>();
		while(st.hasMoreTokens()) {
			String namevalue = st.nextToken();
			int delim = namevalue.indexOf('=');
			params.put(
						namevalue.substring(0, delim), 
						namevalue.substring(delim + 1));
		}
		String actionid = params.get("actionid").toString();
		BIASServletRequest req = 
			BIASServletRequest.createWithoutHttp(params, session);
		// no page here: the action runs in the application the session holds
		tag.setApplication(session.getApplication().getName());
		String result = tag.process(actionid, req);
		ChatMessage msg = new ChatMessage();
		msg.setId(message.getId());
		msg.setMessageType(ChatMessage.MSG_BIASACTION_NTF);
		msg.setBody(result);
		receive(msg, this);
	}
	
	/**
	 * The body names the resource to check, and the reply body is the true or false result.
	 */
	private void biasResourceReadRequest(ChatMessage message) throws Exception {
		boolean result = 
			house.
				getApplication().
					getRealm().
						getAuthorization().
							hasReadAccess(user, message.getBody());
		ChatMessage msg = new ChatMessage();
		msg.setId(message.getId());
		msg.setMessageType(ChatMessage.MSG_BIASACTION_NTF);
		msg.setBody(result);
		receive(msg, this);
	}
	
	/**
	 * The resource is first looked up by name in the realm, then write access to it is checked for
	 * this user.
	 */
	private void biasResourceWriteRequest(ChatMessage message) throws Exception {
		Resource res =
			house.
				getApplication().
					getRealm().
						getElementManager().
							getResource(message.getBody());
		boolean result = 
			house.
				getApplication().
					getRealm().
						getAuthorization().
							hasWriteAccess(user, res);
		ChatMessage msg = new ChatMessage();
		msg.setId(message.getId());
		msg.setMessageType(ChatMessage.MSG_BIASACTION_NTF);
		msg.setBody(result);
		receive(msg, this);
	}
	
	/*
	 * remove this client connection
	 * from the room it resides in
	 */
	public void update(Observable o, Object arg) {
		try {
			room.remove(this);
		}
		catch (Exception e) {}
	}

	protected void logoff() {
		close();
	}
	
	public User getUser() {
		return user;
	}
	
	/**
	 * Returns null before logon instead of throwing; getHouse and getRoom below do the same.
	 */
	public String getUserName() {
		try {
			return user.getName();
		}
		catch (NullPointerException ex) {
			return null;
		}
	}
	
	public String getHouse() {
		try {
			return house.getName();
		}
		catch (NullPointerException ex) {
			return null;
		}
	}
	
	public String getRoom() {
		try {
			return room.getName();
		}
		catch (NullPointerException ex) {
			return null;
		}
	}
	
	public void setRoom(ServerChatRoom room) {
		this.room = room;
	}
	
}
