/*
 * A hidden chatlet that stores every plain chat message in its room as a transcript, through the
 * application's chat service. It keeps a count of stored messages and the time of the last one,
 * and reports both in getStatus.
 */
package com.caldelin.chat.server;

import bias.app.chat.ChatMember;

import com.caldelin.chat.ChatMessage;

/**
 * <p>Stores standard chat messages as transcripts
 * through the chat service and is invisible to
 * chat members.</p>
 */
public class BIASLoggingChatlet extends ChatletImpl {
	
	/**
	 * ServerChatRoom.getLogging treats a member with this name as the sign that transcripts are
	 * on.
	 */
	public static final String DEFAULT_NAME = "_scribe";
	public static final String VERSION = "1.0";
	
	/**
	 * Counted before the store call, so a message whose store throws is still counted but does not
	 * update lastmessage.
	 */
	private int messages = 0;
	/**
	 * Milliseconds since the epoch; stays 0 until the first chat message arrives.
	 */
	private long lastmessage = 0;
	
	public void doReceive(ChatMessage message, ChatMember sender)
			throws Exception {
		// Only MSG_CHAT is stored; whispers, notices and enter and leave messages are ignored.
		if (message.getMessageType() == ChatMessage.MSG_CHAT) {
			messages++;
			getHouseObject().getApplication().getServices().getChatService().
					storeTranscript(getRoom(), sender.getUserName(), message.getBody());
			lastmessage = System.currentTimeMillis();
		}
	}

	/**
	 * Being invisible keeps the scribe out of user lists and out of enter and leave notices.
	 */
	public boolean getVisible() {
		return false;
	}

	public String getUserName() {
		return DEFAULT_NAME;
	}

	public String getVersion() {
		return VERSION;
	}

	private char DELIMITER = '|';
	
	/**
	 * For example, after three messages this gives "version=1.0|messages=3|lastmessage=" followed
	 * by the time in milliseconds.
	 */
	public String getStatus() {
		StringBuffer sb = new StringBuffer();
		sb.append("version=");
		sb.append(VERSION);
		sb.append(DELIMITER);
		sb.append("messages=");
		sb.append(messages);
		sb.append(DELIMITER);
		sb.append("lastmessage=");
		sb.append(lastmessage);
		return sb.toString();
	}
	
}
