/*
 * Read-only view of a chat occupant; ChatRoom keeps members keyed by getUserName.
 */
package bias.app.chat;

public interface ChatMember
{
	public String getUserName();
	public String getRoom();
	public String getHouse();
	public boolean getVisible();
	public boolean getActive();
	public long getDuration();
}
