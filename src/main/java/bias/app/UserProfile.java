/*
 * Wraps a User to answer display questions: admin status, full name, gender and skin. It reads
 * them from the user's groups and from the profile entries firstname, lastname, gender and skin.
 */
package bias.app;

import bias.security.User;

import java.io.Serializable;

public class UserProfile
implements Serializable
{
	private static final long	serialVersionUID = 1L;
	private User						user;

	/**
	 * Leaves user null, so setUser must run before any getter; otherwise the getters throw
	 * NullPointerException.
	 */
	public UserProfile()
	{
	}
	public UserProfile(User user)
	{
		setUser(user);
	}
	public void setUser(User user)
	{
		this.user = user;
	}
	public boolean isAdmin()
	{
		return user.getGroups().hasAdmin();
	}

	public String getFullName()
	{
		return user.getProfile().get("firstname")+" "+user.getProfile().get("lastname");
	}
	public String getGender()
	{
		return user.getProfile().get("gender");
	}
	public boolean isFemale()
	{
		try
		{
			// The match is case-sensitive: "female" gives true and "F" gives false. Any exception,
			// such as a missing gender, yields false.
			return getGender().startsWith("f");
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public String getSkin()
	{
		return user.getProfile().get("skin");
	}
}
