/*
 * Data holder for one chat message: id, type code, sender, body and send time, plus the integer
 * codes that name the protocol's message types. Id -1 means not yet numbered, and ChatMemberSocket
 * replaces it before writing. The body is always kept as text, so numeric and boolean bodies are
 * stored in string form.
 */
package com.caldelin.chat;

import java.util.Date;

/**
 * The ChatMessage is irrespective of the underlying format of the messages.<br>
 * This class is aware of the client<-->mode; communication protocol through
 * the messageType attribute.
 */
public class ChatMessage
{
    public final static char DELIMITER = ';';
    public final static char SUB_DELIMITER = ':';
    
    //logon messages for authentication (single run)
    public final static int MSG_ERROR					= 0;
    /**
     * Type codes travel as decimal numbers in the t attribute, so each value here must stay unique
     * and agree with the peer.
     */
    public final static int MSG_LOGON_REQ				= 1;
    public final static int MSG_LOGON_OK				= 2;
    public final static int MSG_LOGON_FAIL				= 3;
    
    public final static int MSG_CHANGEROOM_REQ			= 4; // body=room
    public final static int MSG_CHANGEROOM_NTF          = 5; // body=room
    public final static int MSG_CHAT                    = 6; // body=chat text
    public final static int MSG_WHISPER                 = 8; // body=whisper message, client must specify sender->receiver:message
    public final static int MSG_ENTERROOM_NTF           = 10; // body=actor
    public final static int MSG_LEAVEROOM_NTF           = 11; // body=actor
    public final static int MSG_GETROOMS_REQ            = 12; // body=[null]
    public final static int MSG_GETROOMS_NTF            = 13; // body=rooms with user counts nicknameList
    public final static int MSG_GETUSERS_REQ            = 14; // body=[target room]
    public final static int MSG_GETUSERS_NTF            = 15; // body=user list for target room
    public final static int MSG_LOGOFF_REQ              = 16; // body=[null]
    
    //command messages to the bias server (bi-directional)
    public final static int MSG_BIASACTION_REQ          = 100; //body=request in string format
    public final static int MSG_BIASACTION_NTF          = 101; //body=notification in string format

    //security resource messages.
    public final static int MSG_BIASRESOURCEREAD_REQ      = 102;//body=resource name
    public final static int MSG_BIASRESOURCEWRITE_REQ      = 103;//body=resource name
    public final static int MSG_BIASRESOURCE_NTF      = 104;//body=[ok|denied]
    
    /**
     * ChatMessageFormat neither writes nor reads this, so messages parsed from the socket have no
     * send time.
     */
    private Date timeSent;
    private String sender;
    private String body;
    private int messageType;
    /**
     * -1 marks a message with no id yet.
     */
    private int msgid = -1;
    
    public Date getTimeSent()
    {
        return timeSent;
    }
    
    public void setTimeSent(Date newTimeSent)
    {
        timeSent = newTimeSent;
    }
    
    public int getId() {return msgid;}
    public void setId(int value) {msgid = value;}

    public void setSender(String newSender)
    {
        sender = newSender;
    }
    
    public String getSender()
    {
        return sender;
    }
    
    public void setBody(String newBody)
    {
        body = newBody;
    }
    
    public void setBody(int value)
    {
        // Stores the decimal text, so setBody(42) gives "42"; setBody(false) likewise gives
        // "false".
        body = "" + value;
    }
    
    public void setBody(boolean value)
    {
        body = "" + value;
    }
    
    public String getBody()
    {
        return body;
    }
    
    public void setMessageType(int newMessageType)
    {
        messageType = newMessageType;
    }
    
    public int getMessageType()
    {
        return messageType;
    }
}
