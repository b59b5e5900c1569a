/*
 * Checks logins against the realm's SQL tables and resolves users through the realm's element
 * manager, using the connection and realm set up by init. Password checks and profile lookups run
 * a query, take the user id from column 1, and load that user by id. Every connection, statement
 * and result set is released in a finally block.
 */
package com.caldelin.bias.security;

import bias.security.Authentication;
import bias.security.Realm;
import bias.security.User;

import com.caldelin.bias.impl.SQL;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.security.GeneralSecurityException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Basic authentication. Use this to simply validate a username/pw against elementManager
 */
public class AuthenticationImpl extends SecurityRealmImplBase implements Authentication
{
	private static final long serialVersionUID = 809423177765111516L;
	
	public AuthenticationImpl(Realm realm, String dbalias) {
		init(realm, dbalias);
	}

	public User authenticate(String username)
	throws Exception
	{
		// No password is checked here; a user is returned whenever the element manager finds the
		// name.
		return super.getRealm().getElementManager().getUser(username);
	}
	

	public User authenticate(String username, String password)
	throws Exception
	{
		if (username==null)
			throw new GeneralSecurityException("Username not specified");
		if (password==null)
			throw new GeneralSecurityException("Password not specified");
			
		PooledConnection pc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = pc.prepareStatement(SQL.SQL_VALIDATE_USER);			
						
			// Parameters are realm name, username and password in that order, so the same username
			// in another realm does not match.
			ps.setString(1, getName());
			ps.setString(2, username);
			ps.setString(3, password);
			rs  = ps.executeQuery();	
			if (!rs.next()) {
				throw new GeneralSecurityException("User not found: " + username);
			}
			return super.getRealm().getElementManager().getUserById(rs.getInt(1));
		} finally {
			release(pc,ps,rs);
		}
	}
	
	// principle auth: gets a user by id, name or any profile attribute value.
	// warning: returns the first user that can be loaded for the given profile value
	
	public User authenticateBy(String principle, String value)
	throws Exception
	{	
		// A null principle means id, and a non-numeric value then throws NumberFormatException
		// from parseInt.
		if (principle == null) principle = "id";
		
		if (principle.equalsIgnoreCase("id"))
		{
			return super.getRealm().getElementManager().getUserById(Integer.parseInt(value));
		}
		
		if (principle.equalsIgnoreCase("name"))
		{
			return authenticate(value);
		}
		
		PooledConnection pc = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{			
			ps = pc.prepareStatement(SQL.SQL_GET_USER_FROM_PROFILE);			
			ps.setString(1, principle);
			ps.setString(2, value);
			rs  = ps.executeQuery();
			
			while (rs.next())
			{
				try {
					// Users that fail to load are skipped, so the first loadable match wins.
					return super.getRealm().getElementManager().getUserById(rs.getInt(1));
				} catch (Exception e) {
					// keep going
				}
			}
			throw new GeneralSecurityException("User not found using " + principle);			
		} finally {
			release(pc,ps,rs);
		}
	}

	public String[] getSupportedPrinciples()
	throws Exception
	{
		String[] result = new String[2];
		result[0] = "id";
		result[1] = "name";
		return result;
	}
	
}
