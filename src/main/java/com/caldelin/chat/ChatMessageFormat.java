/*
 * Converts a ChatMessage to and from one XML-like line, <m id="…" t="…" s="…">body</m>, used by
 * ChatMemberSocket in both directions. Only id, type, sender and body are carried.
 */
package com.caldelin.chat;

import java.text.ParseException;

/**
 * The ChatMessageFormat class is the protocol for building chat messages in a 
 * human and computer readable format.  The default is xml, though anything
 * could be supported.
 */
public class ChatMessageFormat
{
    public String format(ChatMessage message) throws ParseException
    {
        //do custom xml
        StringBuffer result = new StringBuffer();
        result.append("<m id=\"");
        result.append(message.getId());
        result.append("\" t=\"");
        result.append(message.getMessageType());
        result.append("\" s=\"");
        // A null sender is appended as the text null, so parsing it back yields the string "null",
        // not null.
        result.append(message.getSender());
        result.append("\">");
        // The body is written as is, with no escaping.
        result.append(message.getBody());
        result.append("</m>");
        return result.toString();
    }
    
    public ChatMessage parse(String value) throws ParseException
    {
      //custom xml
        int startpos = 0;
        int endpos = 0;
        
        try
        {
	        ChatMessage result = new ChatMessage();
	        
	        // Id, type and sender are read in that order from successive quoted values; <m id="3"
	        // t="6" s="a">hi</m> gives 3, 6 and "a".
	        startpos = value.indexOf('"', endpos) + 1;
	        endpos = value.indexOf('"', startpos);
	        result.setId(Integer.parseInt(value.substring(startpos, endpos)));
	        startpos = value.indexOf('"', endpos + 1) + 1;
	        endpos = value.indexOf('"', startpos);
	        result.setMessageType(Integer.parseInt(value.substring(startpos, endpos)));
	        
	        startpos = value.indexOf('"', endpos + 1) + 1;
	        endpos = value.indexOf('"', startpos);
	        result.setSender(value.substring(startpos, endpos));
	        
	        // The body starts two characters past the sender's closing quote, skipping ">, and
	        // ends four before the end, dropping </m>, which yields "hi" here.
	        startpos = endpos + 2;
	        endpos = value.length() - 4;
	        
	        result.setBody(value.substring(startpos, endpos));
	        
	        return result;
        } catch (Exception ex)
        {
            // Every failure, such as a missing quote or a non-numeric id, becomes a ParseException
            // at offset 0 naming the original exception class.
            throw new ParseException(ex.getClass().getName() + " " + ex.getMessage(), 0);
        }
    }
    
    
}
