/*
 * Contract for anything that can take delivery of a chat message with an optional sender;
 * ChatMemberSocket implements it by writing the message to its socket.
 */
package com.caldelin.chat;

import bias.app.chat.ChatMember;

public interface MessageReceiver
{
    /**
     * Sends a message to the receiver.
     * 
     * @param message	Message to send.
     * @param sender	Sender of the message.  Sender is allowed to be null, and if it is,
     * 	must be set in the message.
     * @throws Exception if there was a problem writing the message.
     */
    public void receive(ChatMessage message, ChatMember sender) throws Exception;
    
}
