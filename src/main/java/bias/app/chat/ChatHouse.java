/*
 * Named, serializable container for chat rooms, each keyed by the room's name at the moment it is
 * added.
 */
package bias.app.chat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatHouse
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Map<String, ChatRoom>	rooms;
	private	String						name;

	public String getName()
	{
		return name;
	}
	public void setName(String value)
	{
		name = value;
	}
	public Iterator<ChatRoom> getRooms()
	{
		// HashMap values come back in no defined order.
		return rooms.values().iterator();
	}
	public void addRoom(ChatRoom room)
	{
		// A room with an existing name replaces the earlier one. A room renamed after being added
		// stays under its old key.
		rooms.put(room.getName(), room);
	}
	public ChatRoom getRoom(String name)
	{
		return rooms.get(name);
	}
	public void removeRoom(String name)
	{
		rooms.remove(name);
	}

	public ChatHouse()
	{
		rooms = new HashMap<String, ChatRoom>();
	}

}
