/* Stand-in for the outside Active Directory client library com.microsoft.ad: only the members BIAS calls, on the JDK's JNDI LDAP client. */
package com.microsoft.ad;

/**
 * A directory user. Each field is named after the LDAP attribute it holds; AuthenticationHelper.getUser
 * fills the attributes the entry has and leaves the others null.
 */
public class ADUser
{
	public String cn;
	public String givenName;
	public String sn;
	public String displayName;
	public String mail;
	public String telephoneNumber;
	public String title;
	public String sAMAccountName;
	public String userPrincipalName;
	public String uid;

	public ADUser()
	{
	}
}
