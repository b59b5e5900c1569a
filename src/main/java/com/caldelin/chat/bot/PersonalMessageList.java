/*
 * An insertion-ordered list of messages, so index 0 is always the oldest message still held.
 */
package com.caldelin.chat.bot;

import java.util.Vector;

public class PersonalMessageList
{
	private Vector m_Data = new Vector();
	
	public void addMessage(PersonalMessage message)
	{
		m_Data.addElement(message);
	}
	
	public PersonalMessage getMessage(int index)
	{
		return (PersonalMessage)m_Data.elementAt(index);
	}
	
	public int size()
	{
		return m_Data.size();
	}

	public void removeOldestMessage()
	{
		// Throws ArrayIndexOutOfBoundsException on an empty list.
		m_Data.removeElementAt(0);
	}
	
	public void removeAllMessages()
	{
		m_Data.removeAllElements();
	}
}
