/*
 * Holds a return session's open and close dates together with the lists of users who have and have
 * not yet returned. The counts come from those list sizes, so both lists must be set before any
 * count is read.
 */
package bias.app.returningofficer;

import bias.security.UserList;

import java.io.Serializable;
import java.util.Date;

public class ReturnableSessionStatistics implements Serializable
{
	private Date openDate;
	private Date closeDate;
	private int returnsMade;
	private UserList returned;
	private UserList remaining;

	public ReturnableSessionStatistics()
	{
	}

	public Date getOpenDate()
	{
		return openDate;
	}

	public void setOpenDate(Date value)
	{
		openDate = value;
	}

	public void setCloseDate(Date value)
	{
		this.closeDate = value;
	}

	public Date getCloseDate()
	{
		return closeDate;
	}

	public boolean isOpen()
	{
		// Open means strictly after the open date and up to and including the close date; both
		// dates must be set, or a NullPointerException follows.
		return (System.currentTimeMillis() > this.openDate.getTime())
			&& (System.currentTimeMillis() <= this.closeDate.getTime());
	}

	public int getReturnsMade()
	{
		// Counts the returned-users list, so setReturnedUsers must have been called first.
		return returned.size();
	}

	public int getReturnsRemaining()
	{
		return remaining.size();
	}
	
	public int getReturnsTotal()
	{
		// With 3 returned and 7 remaining users, the total is 10.
		return returned.size()+remaining.size();
	}

	public void setReturnedUsers(UserList users)
	{
		this.returned = users;
	}

	public void setRemainingUsers(UserList users)
	{
		this.remaining = users;
	}
	
	public UserList getReturnedUsers()
	{
		return this.returned;
	}
	
	public UserList getRemainingUsers()
	{
		return this.remaining;
	}

}
