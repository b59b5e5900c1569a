/*
 * Holds one chat message's fields. ChatBot carries the text in header and the author in fromUser,
 * and ChatRoomImpl fills in id and sendDate. Until they are set, id is 0, isRead is false and the
 * object fields are null.
 */
package com.caldelin.chat.bot;

import java.util.Date;

/**
 * PersonalMessage
 * A basic class representing a Whisper.
 *
 *
 */
public class PersonalMessage
{
	private int id;
	private String header;
	private String body;
	private String fromUser;
	private String toUser;
	private boolean isRead;
	private Date sendDate;
	
	public int getId()
	{
		return id;
	}
	public void setId(int value)
	{
		this.id = value;
	}
	
	
	public String getHeader()
	{
		return header;
	}
	public void setHeader(String newHeader)
	{
		this.header = newHeader;
	}
	
	
	public void setBody(String newBody)
	{
		this.body = newBody;
	}
	
	public String getBody()
	{
		return body;
	}
	
	
	public void setFromUser(String newFromUser)
	{
		this.fromUser = newFromUser;
	}
	
	public String getFromUser()
	{
		return fromUser;
	}
	
	public void setToUser(String newToUser)
	{
		this.toUser = newToUser;
	}
	
	public String getToUser()
	{
		return toUser;
	}
	
	
	public void setSendDate(Date newSendDate)
	{
		this.sendDate = newSendDate;
	}
	
	public Date getSendDate()
	{
		return sendDate;
	}

	public void setIsRead(boolean newIsRead)
	{
		this.isRead = newIsRead;
	}
	
	public boolean getIsRead()
	{
		return isRead;
	}
}
