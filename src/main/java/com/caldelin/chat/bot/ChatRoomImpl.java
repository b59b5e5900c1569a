/*
 * Stores the bot's recent spoken messages and stamps messages with ids and send times. Speaking
 * and whispering draw ids from one counter, so ids increase across both, and the synchronized
 * methods never hand two callers the same id. Only spoken messages are stored.
 */
package com.caldelin.chat.bot;

import java.util.Date;

public class ChatRoomImpl
{
	public static final int MAX_MESSAGES = 20;
	public static final int MAX_WHISPERS = 10;
	/**
	 * 1000*60*5 ms is five minutes (300000 ms).
	 */
	public static final long LEAVE_TIME = 1000*60*5;
	
	private PersonalMessageList stack = new PersonalMessageList();
	private int m_NumberOfMessages = 0;
	private ChatRoomUserList	m_Occupants = new ChatRoomUserList();
    private ChatBot	m_ChatBot;
	
	public ChatRoomImpl(String teachfile)
	{	
	
	}
	
	/**
	 * Save a message to the message stack
	 * @param message
	 */
	public synchronized void chatBotSpeaks(PersonalMessage message)
	{
		message.setId(m_NumberOfMessages++);
		message.setSendDate ( new Date() );
		
		//add this message to the message stack
		stack.addMessage(message);
		
		// Adding the 21st message drops the first, so at most the latest 20 are kept.
		if ( stack.size() > MAX_MESSAGES )
		{
			//remove the lowest message in the stack (the oldest)
			stack.removeOldestMessage();
		}
	}
	
	/**
	 * Stamps a whisper with an id and a send date
	 * @param message
	 */
	public synchronized void chatBotWhispers(PersonalMessage message)
	{
		message.setId(m_NumberOfMessages++);
		message.setSendDate ( new Date() );
	}
	
    
    
}
