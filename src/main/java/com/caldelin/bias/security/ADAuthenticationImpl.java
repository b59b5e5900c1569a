/*
 * Authenticates users against Active Directory by handing every lookup to
 * ADRealmElementManagerImpl. The directory user it finds is then synced into the database, and
 * that database User is returned. Password-less lookups search the application group by the
 * configured principal field, while the password form binds as the user.
 */
package com.caldelin.bias.security;

import bias.security.Authentication;
import bias.security.User;

import com.microsoft.ad.ADUser;

import java.security.GeneralSecurityException;

public class ADAuthenticationImpl implements Authentication
{
	private static final long serialVersionUID = -3973752943858898898L;
		
	// Realm for exposing the elementManager methods
	private ADRealmElementManagerImpl rem;	
	private boolean createUserIfNotFound = false;

	public ADAuthenticationImpl(ADRealmElementManagerImpl elementManager)
	throws Exception
	{
		rem = elementManager;
		// This overrides the false initializer, so every login path here creates a database record
		// for a directory user that has none.
		createUserIfNotFound = true;		
	}

	public User authenticate(String sAMAccountName)
	throws Exception
	{
		ADUser user = rem.getADUserInApplicationGroup(sAMAccountName);
							
		//TODO: put checks here 
		return rem.synchWithDatabase(user,createUserIfNotFound);	
	}

	public User authenticate(String username, String password)
	throws Exception
	{
		if (username==null)
			throw new GeneralSecurityException("Username not specified");
		if (password==null)
			throw new GeneralSecurityException("Password not specified");
			
		ADUser adUser = rem.getADUser(username,password);
		return rem.synchWithDatabase(adUser,createUserIfNotFound);
	}
	
	public User authenticateBy(String principle, String value)
	throws Exception
	{				
		// principle is not consulted; value is always matched against the principal field, which
		// is why only "name" is advertised.
		ADUser user = rem.getADUserInApplicationGroup(value);
		return rem.synchWithDatabase(user, createUserIfNotFound);			
	}

	public String[] getSupportedPrinciples()
	throws Exception
	{
		return new String[] {"name"};
	}
}
