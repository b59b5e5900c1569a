/* Stand-in for the outside Active Directory client library com.microsoft.ad: only the members BIAS calls, on the JDK's JNDI LDAP client. */
package com.microsoft.ad;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Reads users and group members from the directory, and changes passwords.
 */
public class AuthenticationHelper
{
	private static final String[] USER_ATTRIBUTES = {"cn", "givenName", "sn", "displayName", "mail",
		"telephoneNumber", "title", "sAMAccountName", "userPrincipalName", "uid"};

	public AuthenticationHelper()
	{
	}

	/**
	 * Reads the user entry at userDN; the ADUser fields whose attribute the entry lacks stay null.
	 */
	public ADUser getUser(ADConnection conn, DistinguishedName userDN)
	throws NamingException
	{
		Attributes attrs = conn.getContext().getAttributes(userDN.getLdapName(), USER_ATTRIBUTES);
		ADUser user = new ADUser();
		user.cn = value(attrs, "cn");
		user.givenName = value(attrs, "givenName");
		user.sn = value(attrs, "sn");
		user.displayName = value(attrs, "displayName");
		user.mail = value(attrs, "mail");
		user.telephoneNumber = value(attrs, "telephoneNumber");
		user.title = value(attrs, "title");
		user.sAMAccountName = value(attrs, "sAMAccountName");
		user.userPrincipalName = value(attrs, "userPrincipalName");
		user.uid = value(attrs, "uid");
		return user;
	}

	private String value(Attributes attrs, String id)
	throws NamingException
	{
		Attribute a = attrs.get(id);
		if (a == null || a.size() == 0) return null;
		return a.get().toString();
	}

	/**
	 * The DNs in the group's member attribute. Active Directory gives at most 1500 values per read and then
	 * names the attribute "member;range=0-1499"; the rest is read in further ranges until one ends in "*".
	 */
	public List<DistinguishedName> getUsersForGroup(ADConnection conn, DistinguishedName groupDN)
	throws NamingException
	{
		List<DistinguishedName> result = new ArrayList<DistinguishedName>();
		String request = "member";
		while (request != null)
		{
			Attributes attrs = conn.getContext().getAttributes(groupDN.getLdapName(), new String[] {request});
			request = null;
			NamingEnumeration<? extends Attribute> all = attrs.getAll();
			while (all.hasMore())
			{
				Attribute member = all.next();
				String id = member.getID().toLowerCase();
				if (!id.equals("member") && !id.startsWith("member;range=")) continue;
				NamingEnumeration<?> values = member.getAll();
				while (values.hasMore())
				{
					result.add(new DistinguishedName(values.next().toString()));
				}
				// a range that does not end in "*" is followed by another
				if (id.startsWith("member;range=") && !id.endsWith("*"))
				{
					request = "member;range=" + (Integer.parseInt(id.substring(id.lastIndexOf('-') + 1)) + 1) + "-*";
				}
			}
		}
		return result;
	}

	/**
	 * Changes the user's password the Active Directory way: unicodePwd is removed with the old value and
	 * added with the new one, each the quoted password in UTF-16LE. AD accepts this only over SSL (ldaps).
	 */
	public void changePassword(ADConnection conn, DistinguishedName userDN, String oldPassword, String newPassword)
	throws NamingException
	{
		ModificationItem[] mods = new ModificationItem[] {
			new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("unicodePwd", unicodePwd(oldPassword))),
			new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("unicodePwd", unicodePwd(newPassword)))
		};
		conn.getContext().modifyAttributes(userDN.getLdapName(), mods);
	}

	private byte[] unicodePwd(String password)
	{
		return ("\"" + password + "\"").getBytes(StandardCharsets.UTF_16LE);
	}
}
