/*
 * Runs one chat connection over a socket. A thread started by the constructor polls the input
 * every 100 ms, cuts complete <m>…</m> messages out of a text buffer, parses them with
 * ChatMessageFormat and passes each to handleMessage, or to a caller blocked in send(message,
 * wait) whose message id it answers. Outgoing messages go through receive, which numbers, formats
 * and flushes them. The volatile waiting, waitformessageid and lastreturnedmessage fields hand
 * replies from the reader thread to that caller. When the loop stops, the socket is closed and the
 * observer is told "close".
 */
package com.caldelin.chat;

import bias.app.chat.ChatMember;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

public class ChatMemberSocket extends Observable implements ChatMember, MessageReceiver, Runnable
{
	static public int DEFAULT_PORT = 4540; 
    /**
     * Shared by every instance: the next id given to any outgoing message that still carries -1.
     */
    private static int msgid = 1;                  // message id
	
	protected ChatMessageFormat format = new ChatMessageFormat();

	private long connectTime;
	/**
	 * Time of the last receive call, starting at connect time; getInactive measures from it, so
	 * only outgoing messages reset the inactivity clock.
	 */
	private long messageTime;
	private InputStream in;
	private PrintWriter out;
	private Thread thread;
	private boolean running = false;
	private Socket socket;
    /**
     * The constructor always overwrites this default with its timeout argument.
     */
    private long timeout = (1000 * 60 * 20L); // 20 minutes

    private Observer callback;
    
    /**
     * Set by a caller waiting for a reply and cleared either by the reader thread when the reply
     * arrives or by that caller's finally block.
     */
    private volatile boolean waiting = false;
    private volatile int waitformessageid = 0;
    private volatile ChatMessage lastreturnedmessage;
    
	public ChatMemberSocket(Socket s, long timeout) throws IOException
	{
		connectTime = System.currentTimeMillis();
        messageTime = connectTime;
        this.timeout = timeout;
         
		debug("Client connected from: " + s.getInetAddress().getHostAddress());
            
		in = s.getInputStream();
		out = new PrintWriter(s.getOutputStream());
		
	    socket = s;    
		// Reading starts inside the constructor, so the loop may run before setCallback; if it
		// ends before then, no observer is notified.
		thread = new Thread(this);
		thread.start();
	}
	
	public void setCallback(Observer value)
	{
	    callback = value;
	}
	
	/**
     * Async callback that receives messages sent from the underlying socket.
     */
	public void run()
	{
		// A second call to run does nothing while the loop is running.
		if (running) return;
		running = true;
		StringBuffer sb = new StringBuffer();
		
		while (running)
		{
			// Besides parsing, each pass ends the loop once more time than timeout has passed
			// since the last outgoing message.
			try
			{		
				// Drains whatever bytes are available now, decoded with the platform default
				// charset, and appends them to the pending text.
				while (in.available() > 0)	
				{
					byte[] b = new byte[in.available()];
					in.read(b);
					sb.append(new String(b));

					//quick xml parse
					for (int i = 0; i < sb.length(); i++)
					{
					    // Looks for the four characters of the closing tag; after a match i sits
					    // on '>', so the full message is the first i + 1 characters.
					    if (sb.charAt(i) != '<') continue;    					    
					    ++i;
					    if (sb.charAt(i) != '/') continue;
					    ++i;
					    if (sb.charAt(i) != 'm') continue;
					    ++i;					    
					    if (sb.charAt(i) != '>') continue;

					    //found full message
					    String ss = new String(sb);
					    //delete front of StringBuffer first, so a message that fails is not read again
                        sb = deleteFront(sb, i + 1);
					    ChatMessage message = format.parse(ss.substring(0, i + 1));

					    // A message whose id matches a pending send is handed over as its reply
					    // instead of reaching handleMessage.
					    if (waiting && (message.getId() == waitformessageid))
					    {
					        //this is intended for another send method
					        lastreturnedmessage = message;
					        waiting = false;                        
					    } else
                            handleMessage(message);
                            
					    // Rescans the shortened buffer, which now starts after the message just
					    // handled.
					    i = 0;
					}
				}
                
                //close if necessary
                if (getInactive() > timeout)
                {
                    //timeout
                    running = false;
                }
			}
			catch (UnhandledMessageException ex)
			{
			    // The error reply reuses the failed message's id and carries the exception text,
			    // so the peer can tell which request failed.
			    ChatMessage error = new ChatMessage();
                error.setId(ex.getChatMessage().getId());
                error.setBody(ex.getMessage());
			    error.setMessageType(ChatMessage.MSG_ERROR);
                try
                {
                    ex.printStackTrace();
                    // If even the error reply cannot be sent, the loop ends.
                    send(error);
                }
                catch (Exception ex1)
                {
                    running = false;
                }
			}
			catch (IOException ex)
			{
				// I/O failures end the loop; any other exception, such as a ParseException from a
				// malformed message, is only logged and reading goes on.
				running = false;
			}
			catch (Exception ex)
			{
				debug(ex + " " + ex.getMessage());
			}
			
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
				running = false;
			}
		}
		
		// Closes the socket first, then tells the observer, so the observer sees a closed member.
		close();
		
		if (callback != null)
		    callback.update(this, "close");
    }
		
	private StringBuffer deleteFront(StringBuffer sb, int upto) throws Exception
    {
	    // Keeps only the text from upto onward; for "<m …>a</m><m" cut after the first message,
	    // "<m" remains.
	    return new StringBuffer(sb.toString().substring(upto));
    }

	/**
	 * Sends the message over the socket.
	 * @param message
	 * @throws Exception
	 */
    public void send(ChatMessage message) throws Exception
    {
        // Sends with no sender, so the message keeps whatever sender it already has.
        receive(message, null);
    }

    public void receive(ChatMessage message, ChatMember sender) throws Exception
	{
        if (getActive())
        {
            // Unnumbered messages take the shared counter, and the sender's user name is filled in
            // only when the message has none.
            if (message.getId() == -1)
                message.setId(msgid++);
            if (message.getSender() == null && sender != null)
                message.setSender(sender.getUserName());
            String m = format.format(message);
            out.print(m);
            out.flush();
        }
        // The inactivity clock is reset on every call, whether or not anything was written.
        messageTime = System.currentTimeMillis();        
	}
    
    public ChatMessage send(ChatMessage message, int wait_msecs) throws Exception
    {
        // Only one reply can be awaited per socket at a time.
        if (waiting) throw new Exception("already waiting for message " + waitformessageid);
        
        // waits before sending, so a quick reply is not taken for another message
        if (message.getId() == -1)
            message.setId(msgid++);
        waitformessageid = message.getId();
        waiting = true;
        long start = System.currentTimeMillis();
        try
        {
	        receive(message, null);
	        // The deadline is checked before each 300 ms sleep, so with wait_msecs 1000 the checks
	        // fall near 0, 300, 600, 900 and 1200 ms and the timeout surfaces at about 1200 ms.
	        while (waiting)
	        {
	            if (
	                        System.currentTimeMillis() - start > wait_msecs
	               )
	                throw new ResponseTimeoutException(message);
	            
	            Thread.sleep(300);
	        }
	        return lastreturnedmessage;
        }
        finally
        {
            // Clearing the flag on every exit means a reply arriving after a timeout goes to
            // handleMessage instead.
            waiting = false;
        }
    }
    
    /**
     * Handles a received message; does nothing by default and is meant to be
     * overridden by subclasses.
     * 
     * @param message	ChatMessage to process, converted from a string received over the
     * <br>socket connection.
     * 
     * @throws UnhandledMessageException if there was a problem handling the message.
     */
	protected void handleMessage(ChatMessage message) throws UnhandledMessageException
	{
	}
	
	public String getUserName()
	{
	    // These defaults give this base class no user name, house or room.
	    return "";
	}
	
	public String getHouse()
	{
	    return "";
	}
	
    public String getRoom()
    {
        return "";
    }
    
	public void close()
	{
		running = false;
		try
		{
			socket.close();
		}
		catch (Exception ex)
		{
		}
		// A null writer is what makes isConnected report false after close.
		out = null;
	}
	
	public long getDuration()
	{
		return System.currentTimeMillis() - connectTime;
	}
	
	public boolean getActive()
	{
		// Always true here, so receive always writes.
		return true;
	}
	
	public boolean getVisible()
	{
		return true;
	}
	
	public long getInactive()
	{
		return (System.currentTimeMillis() - messageTime);
	}
	
	public boolean isConnected()
	{
		return out != null;
	}
	
	protected void debug(String message)
	{
		System.out.println(message);
	}

    protected void debugTx(ChatMessage message)
    {
        debug(interpret(message) + " ... TX #" + message.getId() + " t=" + message.getMessageType() + " " + message.getBody());
    }

    public void debugRx(ChatMessage message)
    {
        debug(interpret(message) + " ... RX #" + message.getId() + " t=" + message.getMessageType() + " s=" + message.getSender() + " " + message.getBody());
    }
    
    /**
     * Maps a type code to readable text for the debug lines; types not listed, such as
     * MSG_BIASACTION_REQ, give null.
     */
    public String interpret(ChatMessage message)
    {
        switch (message.getMessageType())
        {
            case ChatMessage.MSG_ERROR:
                return "error";
            case ChatMessage.MSG_LOGON_REQ:
                return "request login";
            case ChatMessage.MSG_LOGON_OK:
                return "login ok";
            case ChatMessage.MSG_LOGON_FAIL:
                return "login failed";
            case ChatMessage.MSG_CHANGEROOM_REQ:
                return "request change room to: " + message.getBody();
            case ChatMessage.MSG_CHANGEROOM_NTF:
                return "changed room to: " + message.getBody();
            case ChatMessage.MSG_CHAT:
                return "chat";
            case ChatMessage.MSG_WHISPER:
                return "whisper";
            case ChatMessage.MSG_ENTERROOM_NTF:
                return message.getBody() + " has entered the room";
            case ChatMessage.MSG_LEAVEROOM_NTF:
                return message.getBody() + " has left the room";
            case ChatMessage.MSG_GETROOMS_REQ:
                return "request rooms";
            case ChatMessage.MSG_GETROOMS_NTF:
                return "receive rooms";
            case ChatMessage.MSG_GETUSERS_REQ:
                return "request users";
            case ChatMessage.MSG_GETUSERS_NTF:
                return "receive users";
            case ChatMessage.MSG_LOGOFF_REQ:
                return "logging off";
            case ChatMessage.MSG_BIASRESOURCEREAD_REQ:
                return "request resource read access: " + message.getBody();
            case ChatMessage.MSG_BIASRESOURCEWRITE_REQ:
                return "request resource write access: " + message.getBody();
            case ChatMessage.MSG_BIASRESOURCE_NTF:
                return "receive resource access";
                
        }
        return null;
    }
}
