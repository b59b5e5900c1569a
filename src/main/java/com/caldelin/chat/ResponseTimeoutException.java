/*
 * Thrown when no reply with the matching id arrives in time; it carries the request that went
 * unanswered.
 */
package com.caldelin.chat;

public class ResponseTimeoutException extends Exception
{
    private ChatMessage message;
    
    public ResponseTimeoutException(ChatMessage cm)
    {
        message = cm;
    }
    
    public ChatMessage getChatMessage()
    {
        return message;
    }
}
