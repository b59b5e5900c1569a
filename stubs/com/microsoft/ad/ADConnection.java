/* Stand-in for the outside Active Directory client library com.microsoft.ad: only the members BIAS calls, on the JDK's JNDI LDAP client. */
package com.microsoft.ad;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * A connection to a directory server, bound (LDAP simple bind) as one account.
 */
public class ADConnection
{
	private ADServiceURL url;
	private LdapContext context;

	public ADConnection()
	{
	}

	/**
	 * Connects to the server and binds as bindDN with the password.
	 * A wrong password gives javax.naming.AuthenticationException.
	 */
	public void connect(ADServiceURL url, String bindDN, String password)
	throws NamingException
	{
		Hashtable<String,Object> env = new Hashtable<String,Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url.toString());
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, bindDN);
		env.put(Context.SECURITY_CREDENTIALS, password);
		this.context = new InitialLdapContext(env, null);
		this.url = url;
	}

	/**
	 * A new connection to the same server, bound as userDN; with useSSL it uses ldaps.
	 * An empty password is refused with javax.naming.AuthenticationException: LDAP takes a simple bind with
	 * an empty password as an unauthenticated bind, which servers accept.
	 */
	public ADConnection spawn(String userDN, String password, boolean useSSL)
	throws NamingException
	{
		if (password == null || password.length() == 0)
			throw new AuthenticationException("Empty password refused");
		ADServiceURL spawnURL = new ADServiceURL(url.toString());
		if (useSSL) spawnURL.setSecure();
		ADConnection result = new ADConnection();
		result.connect(spawnURL, userDN, password);
		return result;
	}

	public void close()
	throws NamingException
	{
		context.close();
	}

	LdapContext getContext()
	{
		return context;
	}
}
