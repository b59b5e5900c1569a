/* Stand-in for the outside Active Directory client library com.microsoft.ad: only the members BIAS calls, on the JDK's JNDI LDAP client. */
package com.microsoft.ad;

/**
 * The address of a directory server, given as "host", "host:port" or "ldap://host:port".
 * It gives the LDAP URL for JNDI: ldap:// by default, ldaps:// once setSecure is called.
 * Without a port JNDI uses 389 for ldap and 636 for ldaps.
 */
public class ADServiceURL
{
	private String hostAndPort;
	private boolean secure = false;

	public ADServiceURL(String serverAddress)
	{
		String address = serverAddress.trim();
		int scheme = address.indexOf("://");
		if (scheme >= 0)
		{
			secure = address.substring(0, scheme).equalsIgnoreCase("ldaps");
			address = address.substring(scheme + 3);
		}
		this.hostAndPort = address;
	}

	/**
	 * Switches to LDAP over SSL (ldaps).
	 */
	public void setSecure()
	{
		this.secure = true;
	}

	public String toString()
	{
		return (secure ? "ldaps://" : "ldap://") + hostAndPort;
	}
}
