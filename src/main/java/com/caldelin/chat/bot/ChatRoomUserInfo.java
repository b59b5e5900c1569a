/*
 * Tracks one chat user's name, join time, last activity time and whisper list.
 */
package com.caldelin.chat.bot;

import bias.app.ThrowBIASException;

import java.util.Date;

/**
 * ChatRoomUserInfo
 * Contains information about a ChatRoomUser
 * 
 */
public class ChatRoomUserInfo
{
	private PersonalMessageList m_Whispers = new PersonalMessageList();
	private String		m_Name;
	private Date 		m_JoinTime = new Date(); //the time when become part of chat room
	private long 		m_LastAction; //the last time the user talked or walked in the chat room
	
	public ChatRoomUserInfo(String name)
	{
		ThrowBIASException.assertNotNull(this, name, "chatroomname");
		
		m_Name = name;
		// Counts construction as an action, so timeSinceLastAction starts near zero instead of the
		// whole epoch time.
		didSomething();
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public long timeSinceLastAction()
	{
		return System.currentTimeMillis()-m_LastAction;
	}
	
	public void didSomething()
	{
		m_LastAction = System.currentTimeMillis();
	}
	
	
	/**
	 * Returns the stored list itself, so any change made through it is seen by every holder.
	 */
	public PersonalMessageList getWhispers()
	{
		return this.m_Whispers;
	}
}
