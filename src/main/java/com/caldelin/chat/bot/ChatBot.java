/*
 * A chat participant that answers messages containing its name with a taught reply. Messages
 * arrive through doReceive or main's console loop and become PersonalMessages. They then go to
 * listen, which does one of three things: repeats a possessing user's words, runs a 'takeaction='
 * command through takeAction and whispers the result, or asks respond for the best-matching
 * Conversation's reply. Conversations are held in m_Conversations and are loaded from and saved to
 * the XML file at m_LastFile through ImpersonatorBuilder. Possession state is the pair
 * m_PossessedName and m_PossessedTime, which are always set and cleared together.
 */
package com.caldelin.chat.bot;

import bias.app.chat.ChatMember;
import bias.app.chat.ChatRoom;

import com.caldelin.chat.ChatMessage;
import com.caldelin.chat.server.ChatletImpl;
import com.caldelin.chat.server.ServerChatRoom;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class ChatBot extends ChatletImpl
{
	static private String VERSION = "1.0";

    private int lastSpoke = 0;
    private int whispersheard = 0;
    /**
     * Name of the user whose messages the bot repeats; null means the bot is not possessed.
     */
    private String m_PossessedName = null;
    /**
     * Milliseconds since the epoch when possession began, or 0 when not possessed.
     */
    private long m_PossessedTime = 0;
    /**
     * Conversation file used by checkActivate, writefile and sayfile; a reboot command replaces it
     * only after the new file has been read.
     */
    private String m_LastFile = null;
    
	public ChatBot()
	{
	}
	
	/**
	 * The bot is always visible.
	 * @return
	 */
	public boolean getVisible()
	{
		return true;
	}
	
	public String getVersion()
	{
		return VERSION;
	}
	private char DELIMITER = '|';
	/**
	 * Returns the bot's state as '|'-separated key=value pairs.
	 *
	 * @return
	 */
	public String getStatus()
	{
		// With no file set and no possession the result is
		// version=1.0|possessed=false|lastspoke=0|file=null, since StringBuffer appends a null
		// String as "null"; file has no trailing delimiter.
		StringBuffer result = new StringBuffer();
		
		result.append("version="); //$NON-NLS-1$
		result.append(VERSION); 
		result.append(DELIMITER);
		
		result.append("possessed="); //$NON-NLS-1$
		result.append(isPossessed()); 
		result.append(DELIMITER);
		
		result.append("lastspoke="); //$NON-NLS-1$
		result.append(lastSpoke); 
		result.append(DELIMITER);
		
		result.append("file="); //$NON-NLS-1$
		result.append(m_LastFile); 
		
		return result.toString();
	}
	
	/**
	 * Loads conversations from m_LastFile whatever value is; teach appends to those already held.
	 * m_LastFile must be set first, because File's constructor throws on a null path.
	 */
	public void checkActivate(boolean value) throws Exception
	{
        ImpersonatorBuilder.teach(this, m_LastFile);
	}

	public void doInit() throws Exception
	{
		// outside a house (the console test) the file is in the working folder
		m_LastFile = (getHouseObject() == null ? "." : getHouseObject().getApplication().getConfiguration().getResourceDir())+"/zap.xml";
	}

	/**
	 * Whispers never reach listen and get a fixed reply sent to the sender by user name. Other
	 * messages are copied into a PersonalMessage with the body as header, since listen reads only
	 * the header and the sender.
	 */
	public void doReceive(ChatMessage message, ChatMember sender) throws Exception
	{
		// message type 8 is a whisper
		if ( message.getMessageType() == ChatMessage.MSG_WHISPER )
		{
			whisper("Whispering promotes suspicion.", sender.getUserName());
		}
		else
		{
			PersonalMessage m = new PersonalMessage();
			m.setHeader(message.getBody());
			m.setFromUser(message.getSender());
			listen(m);
		}
	}
	
	/**
	 * Fails while someone already possesses the bot, so the first possessor keeps control until
	 * dispossession.
	 */
	private boolean tryToPossess(String user)
	{
		if (!canBePossessed())
		{
			return false;
		}
		possess(user);
		return true;
	}
	
	private boolean tryToDispossess()
	{
		if (!isPossessed())
		{
			return false;
		}
  		// 10*60*1000 = 600000 ms, ten minutes. The check runs only when a message arrives, so
  		// possession lasts until the first message after that time.
  		if (timePossessed() > 10*60*1000)
  		{
  			dispossess();
  			return true;
  		}
  		return false;
	}
	
	private boolean isPossessed()
	{
		return (m_PossessedName != null);
	}
	
	private void possess(String name)
	{
		m_PossessedName = name;
		m_PossessedTime = System.currentTimeMillis();
	}
	
	private void dispossess()
	{
		m_PossessedName = null;
		m_PossessedTime = 0;
	}
	
	private long timePossessed()
	{
		// Meaningful only while possessed; with m_PossessedTime at 0 it would return the whole
		// epoch time.
		return (System.currentTimeMillis() - m_PossessedTime);
	}
	
	private boolean canBePossessed()
	{
		if (isPossessed()) return false;
		else return true;
	}
	
	public void listen(PersonalMessage message)
	{
		// While possessed, everything else is skipped: only the possessor's text is spoken, under
		// the bot's own name, and each incoming message gives the timeout a chance to end
		// possession.
		if (isPossessed())
		{
			if (m_PossessedName.equalsIgnoreCase(message.getFromUser()))
			{
				message.setFromUser(getUserName());
				speak(message.getHeader());
			}
			if (tryToDispossess())
			{
				super.speak("<font color=\"red\">I WAS POSSESSED FOR SOME TIME!!!</font>");
			}
			return;
		}
		
		if (message.getHeader() == null) return;
		
		// the bot hears what it says itself
		if (getUserName().equalsIgnoreCase(message.getFromUser())) return;
		
		// Case-insensitive substring test: with the name zap, both "Hey ZAP!" and "zapped" pass;
		// text without the name is ignored.
		if (message.getHeader().toLowerCase().indexOf(getUserName().toLowerCase()) == -1) return;
		 
		// A non-null result means a command ran or failed with a message. It is whispered only to
		// the sender, and the header of the passed message object is overwritten.
		String activity = takeAction(message.getHeader());
		
		if (activity != null)
		{
			whisper(activity, message.getFromUser());
			message.setHeader("SENT INSTRUCTION");
			return;
		}
		
		// Also reached after a possess command, which returns null, so that command is followed by
		// an ordinary reply; respond never returns null.
		String response = respond(message.getHeader());
		speak(response);
	}
	
	public void someoneEntered(ChatRoomUserInfo info)
	{
		speak("Welcome, "+info.getName()+" to our discussion");
	}
	public void someoneLeft(ChatRoomUserInfo info)
	{
		speak("Looks like "+info.getName()+" has finally gone. Thank God.");
	}
	
	/**
	 * Has a certain format it must follow
	 * ie:
	 * zap takeaction=reboot;file=zap.xml
	 * zap takeaction=writefile
	 * zap takeaction=sayfile
	 * zap takeaction=possess;user=hai
	 * zap takeaction=teach;request=hai;response1=sup;response2=yeesh
	 * 
	 * @param oldaction
	 * @return the reply to whisper back, or null if no action was taken
	 */
	private String takeAction(String oldaction)
	{
		final String ACTION_DELIMITER = ";";
		// Everything before "takeaction=" is dropped, so "zap takeaction=possess;user=hai" parses
		// as takeaction=possess and user=hai.
		int index = oldaction.indexOf("takeaction=");
		if (index == -1) return null;
		
		String action = oldaction.substring(index, oldaction.length());
		System.out.println(action);
		StringTokenizer tk = new StringTokenizer(action, ACTION_DELIMITER);
		Properties words = new Properties();
		while (tk.hasMoreTokens())
		{
			String prop = tk.nextToken();
			// Each ';' piece splits at '=' into key and value, with '' when there is no value;
			// text after a second '=' is dropped, so "a=b=c" stores a=b.
			StringTokenizer tk2 = new StringTokenizer(prop, "=");
			words.put(tk2.nextToken(), tk2.hasMoreTokens() ? tk2.nextToken() : "");
		}
		
		try
		{
			// Unknown commands fall through every branch to return null, as possess does, so they
			// get no whispered reply.
			if (words.getProperty("takeaction").equalsIgnoreCase("reboot"))
			{
				String file = resolveResourceFile(words.getProperty("file"));
				// teach appends to the current conversations rather than replacing them, and
				// m_LastFile changes only if it succeeds; the reply echoes the name as given, not
				// the resolved path.
				ImpersonatorBuilder.teach(this, file);
				m_LastFile = file;
				return "rebooted from "+words.getProperty("file");
			}
			else if (words.getProperty("takeaction").equalsIgnoreCase("writefile"))
			{
				// Overwrites the last loaded file with every conversation held, including those
				// added by teach commands.
				ImpersonatorBuilder.writeToXML(this, m_LastFile);
				return "saved to "+m_LastFile;
			}
			else if (words.getProperty("takeaction").equalsIgnoreCase("sayfile"))
			{
				return m_LastFile;
			}
			else if (words.getProperty("takeaction").equalsIgnoreCase("possess"))
			{
				// Ignored while someone already possesses the bot.
				tryToPossess(words.getProperty("user"));
			}
			else if (words.getProperty("takeaction").equalsIgnoreCase("teach"))
			{
				String request = words.getProperty("request");
				String prop = words.getProperty("response1");
				if (prop == null) throw new Exception("No responses");
				// Counts consecutively numbered keys: with response1 and response2 the loop probes
				// response2 (found, count 2), then response3 (missing, count 3), and the decrement
				// leaves 2. A gap such as response1, response3 stops at 1.
				int numresponses = 1;
				try
				{
					do
					{
						prop = words.getProperty("response"+(numresponses+1));
						numresponses++;
						
					} while (prop != null);
				}
				catch (Exception e) {  }
				numresponses--;
				String[] response = new String[numresponses];
				for (int i = 0; i < numresponses; i++)
				{
					response[i] = words.getProperty("response"+(i+1));
				}
				addConversation(request, response);
				return "Learned "+numresponses+" responses from "+request;
			}
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
		return null;
	}
	
	/**
	 * Resolves a file name against the resource folder and makes sure
	 * the result stays inside that folder.
	 * @param name
	 * @return the canonical path of the file
	 */
	private String resolveResourceFile(String name) throws Exception
	{
		// Both paths are made canonical so '..' and symbolic links resolve before comparing.
		// Path.startsWith compares whole name elements, so a sibling folder res2 does not pass for
		// res. Relative names resolve against the folder; absolute names must still lie under it.
		File base = new File(String.valueOf(getHouseObject().getApplication().getConfiguration().getResourceDir())).getCanonicalFile();
		File target = new File(name);
		if (!target.isAbsolute())
		{
			target = new File(base, name);
		}
		target = target.getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()))
		{
			throw new Exception("File is outside the resource folder: " + name);
		}
		return target.getPath();
	}
	
	/**
	 * Taught conversations in insertion order; getConversation and writeToXML index into it and
	 * respond searches it.
	 */
	private SentenceList m_Conversations = new SentenceList();
	
	/**
	 * Writes this bot's configuration to the given OutputStream.
	 * @param out OutputStream
	 */
	public void writeToXML(OutputStream out) throws Exception
	{
		ImpersonatorBuilder.writeToXML(this, out);
	}
	
	/**
	 * Adds a Conversation to this Bot's "intelligence".
	 * This is a simple way to add responses so the Bot can
	 * learn what to say when the user inputs a given String.
	 * @param input
	 * @param output
	 */
	public void addConversation(String input, String[] output)
	{
		// Each output string becomes one Sentence. An empty array gives a Conversation whose
		// respond throws, which this class's respond turns into "dunno".
		SentenceList responses = new SentenceList();
		for (int i = 0; i < output.length; i++)
		{
			Sentence sent = new Sentence(output[i]);
			responses.addSentence(sent);
		}
		Conversation c = new Conversation(input, responses);
		addConversation(c);
	}
	
	/**
	 * Adds a Conversation to this Bot's "intelligence".
	 * This is a more advanced way of teaching the Bot
	 * to respond to a given string.
	 * @param conv
	 */
	protected void addConversation(Conversation conv)
	{
		m_Conversations.addSentence(conv);
	}
	
	/**
	 * Returns how many Conversations we have.
	 * @return
	 */
	public int numberOfConversations()
	{
		return m_Conversations.numberOfSentences();
	}
	
	/**
	 * Returns the Conversation at the given index.
	 * @param index
	 * @return
	 */
	public Conversation getConversation(int index)
	{
		return (Conversation)m_Conversations.getSentence(index);
	}
	
	/**
	 * Clears the intelligence of this chatbot.
	 * @param impersonator
	 */
	public void learnFrom(Impersonator impersonator)
	{
		m_Conversations = new SentenceList();
	}
	
	/**
	 * Responds to a sentence.
	 * @param message
	 * @return a String response to message, or "dunno" if none matches
	 */
	public String respond(String message)
	{
		try
		{
			// The incoming text is lowercased before matching. A null message, a null best match
			// or a conversation without replies all throw here and become "dunno".
			Sentence sentence = new Sentence(message.toLowerCase());
			Conversation conv = (Conversation)m_Conversations.bestMatch(sentence);
			return conv.respond();
		}
		catch (Exception e)
		{
			return "dunno";
		}
	}
	

	/**
     * Test Chatbot
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
	        ChatBot bot = new ChatBot();
	        // listen compares against this name, so console lines must contain "zap" to get an
	        // answer.
	        bot.setUserName("zap");
	        // a room of its own, where the console hears what the bot says and whispers
	        ServerChatRoom room = new ServerChatRoom(new ChatRoom("console"), null);
		    bot.init(null, room);
		    // A command-line argument replaces the path in m_LastFile before setActive.
		    if (args.length > 0) bot.m_LastFile = args[0];
		    bot.setActive(true);
		    // An invisible member named console that prints every message delivered to it.
		    room.add(new ChatletImpl()
		    {
		        public boolean getVisible() { return false; }
		        public String getUserName() { return "console"; }
		        protected void doReceive(ChatMessage m, ChatMember s) { System.out.println(m.getSender() + ": " + m.getBody()); }
		    });
	        
	        String input = null;
	        console = new BufferedReader(new InputStreamReader(System.in));
		
			// Each line goes straight to listen as if sent by console; the loop ends at end of
			// input or on a read error.
			while ((input = getCommandStr()) != null)
			{
				PersonalMessage msg = new PersonalMessage();
				msg.setHeader(input);
				msg.setFromUser("console");
				bot.listen(msg);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * Shared with getCommandStr and must be created before the first read.
     */
    private static BufferedReader console;

    private static String getCommandStr()
        throws Exception
    {
        try
        {
            // one line, whatever it ends with; null at the end of the input
            return console.readLine();
        }
        catch (Exception ex)
        {
            // A read error is treated like end of input, which ends main's loop.
            return null;
        }
    }
    
}
