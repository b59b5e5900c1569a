/* Stand-in for the outside Active Directory client library com.microsoft.ad: only the members BIAS calls, on the JDK's JNDI LDAP client. */
package com.microsoft.ad;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * An LDAP distinguished name (RFC 4514), e.g. "CN=Jane Doe,OU=Staff,DC=example,DC=com".
 */
public class DistinguishedName
{
	private LdapName name;

	public DistinguishedName(String dn)
	throws InvalidNameException
	{
		this.name = new LdapName(dn);
	}

	/**
	 * A copy, so that addCN on it leaves the original unchanged.
	 */
	public DistinguishedName(DistinguishedName dn)
	{
		this.name = (LdapName) dn.name.clone();
	}

	/**
	 * Puts "CN=name," in front of this name; the value is escaped as RFC 4514 requires.
	 */
	public void addCN(String cn)
	throws InvalidNameException
	{
		name.add(new Rdn("CN", cn));
	}

	LdapName getLdapName()
	{
		return name;
	}

	public String toString()
	{
		return name.toString();
	}
}
