/*
 * Service contract for managing chat rooms, the chatlets placed in them, room transcripts and
 * entry checks. Most operations take the User acting on the room. The deprecated addRoom,
 * removeRoom and addChatlet forms are superseded by overloads that take one extra boolean:
 * secured, force or visible.
 */
package bias.app.chat;

import bias.app.BIASService;
import bias.app.contman.WebContentList;
import bias.security.User;

import java.util.Date;
import java.util.Map;

public interface ChatService
extends BIASService
{
	public Map<String, ChatRoom>	getRooms() throws Exception;
	
	@Deprecated
	public ChatRoom addRoom(User user, String name, String description)
																						throws Exception;
	@Deprecated
	public void removeRoom(User user, String name)
																						throws Exception;
	
	public ChatRoom addRoom(User user, String name, String description, boolean secured)
																										throws Exception;
	public void removeRoom(User user, String name, boolean force)
																										throws Exception;
	
	public void addChatlet(User user, String roomName, Chatlet chatlet, boolean visible)
																							throws Exception;
	@Deprecated
	public void addChatlet(User user, String roomName, Chatlet chatlet)
																						throws Exception;
	public void removeChatlet(User user, String roomName, String chatletName)
																						throws Exception;
	
	/**
	 * Returns the transcript from startDate onward; the three-argument form also bounds it by
	 * endDate.
	 */
	public WebContentList		getTranscript(String roomName, Date startDate)
																										throws Exception;
	
	public WebContentList		getTranscript(String roomName, Date startDate, Date endDate)
																										throws Exception;
	/**
	 * Records one message from username in the named room's transcript.
	 */
	public void storeTranscript(String roomName, String username, String msg)
																												throws Exception;
	public boolean isProtected(ChatRoom room)
																										throws Exception;
	/**
	 * Decides entry for a given room and user, alongside isProtected, which takes only the room.
	 */
	public boolean canEnter(ChatRoom room, User user)
																										throws Exception;

}
