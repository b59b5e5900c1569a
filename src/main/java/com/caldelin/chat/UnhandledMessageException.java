/*
 * Wraps the exception raised while handling a ChatMessage together with that message, so the
 * socket loop can answer with an error carrying the message's id.
 */
package com.caldelin.chat;

public class UnhandledMessageException extends Exception
{
    private Exception original;
    private ChatMessage message;
    
    public UnhandledMessageException(ChatMessage cm, Exception ex)
    {
        super(ex);
        original = ex;
        message = cm;
    }
    
    public ChatMessage getChatMessage() {return message;}
    
    /**
     * Prints only the wrapped cause's trace, and nothing when there is no cause.
     */
    public void printStackTrace()
    {
        if (original != null)
            original.printStackTrace();
    }
}
