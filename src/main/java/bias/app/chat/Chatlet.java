/*
 * Base chat member built from the chat XML: ChatIO creates it or a subclass reflectively through a
 * no-argument constructor and fills in the name and description. ChatRoom counts any instance as a
 * chatlet.
 */
package bias.app.chat;

public class Chatlet
implements ChatMember
{
	private String name;
	private String description;
	private String room;
	private String house;

	public String getUserName()										{return name;}
	public void setUserName(String value)							{name = value;}

	public String getDescription()								{return description;}
	public void setDescription(String value)						{description = value;}

	public String getRoom()											{return room;}
	public String getHouse()										{return house;}

	/**
	 * Starts visible and inactive; being transient, these flags are left out of the default
	 * serialized form of any serializable subclass.
	 */
	private transient boolean visible = true;
	public boolean getVisible()										{return visible;}
	public void setVisible(boolean value)							{visible = value;}

	private transient boolean active = false;
	public boolean getActive()											{return active;}
	public void setActive(boolean value)							{active = value;}

	public String getStatus()										{return "";}// Meant to be overridden - format things however you want
	public String getVersion()											{return "UNASSIGNED";}// Meant to be overridden

	/**
	 * A plain Chatlet reports -1 as its duration.
	 */
	public long getDuration()											{return -1;}
}
