/*
 * Builds an Active Directory realm from configuration. init reads the connection settings and
 * per-realm keys, then opens one admin directory connection. It then wires up the element manager,
 * the authentication that delegates to it, and a SQL-backed authorization. init must run before
 * any getter, which otherwise return null. The SSL setting decides both whether the connection is
 * secure and whether password changes are offered.
 */
package com.caldelin.bias.security;

import bias.app.BIAS;
import bias.security.Authentication;
import bias.security.Authorization;
import bias.security.Realm;
import bias.security.RealmElementManager;

import com.caldelin.bias.impl.SQL;
import com.microsoft.ad.ADConnection;
import com.microsoft.ad.ADServiceURL;
import com.microsoft.ad.DistinguishedName;
import com.vaultagemedia.io.StringTool;

import java.util.HashMap;

public class ADRealmImpl implements Realm
{	
	private static final long serialVersionUID = 3L;
	
	private ADAuthenticationImpl authentication;
	private ADRealmElementManagerImpl elementManager;
	private Authorization authorization = null;
	private String realmName;
	
	/**
	 * Pairs the two switches read from ldap.logonservice.sslpassword; the property must spell a
	 * constant name exactly, and anything else falls back to NO_SSL_NO_PASS.
	 */
	public enum EnumSSLPasswordChange
	{
		YES_SSL_YES_PASS(true,true),
		YES_SSL_NO_PASS(true,false),
		NO_SSL_NO_PASS(false,false);
		
		private boolean useSSL;
		private boolean canChangePass;
		
		EnumSSLPasswordChange(boolean useSSL, boolean canChangePass)
		{
			this.useSSL = useSSL;
			this.canChangePass = canChangePass;
		}
		
		public boolean usesSSL()
		{
			return useSSL;
		}
		
		public boolean canChangePassword()
		{
			return canChangePass;
		}
	}
	
	/**
	 * Turns a string like a=1;b=2 into a map by splitting on ';' and then on '=', taking piece 0
	 * as the key and piece 1 as the value; backslashes are stripped from keys only.
	 */
	private HashMap<String, String> parseUserProfile(String string)
	{
		HashMap<String,String> result = new HashMap<String,String>();
		String[] split = StringTool.split(string, ';');
		for (int i = 0; i < split.length; i++)
		{
			String keySet = split[i];
			String[] keyVal = StringTool.split(keySet, '=');
			result.put(keyVal[0].replace("\\", ""), keyVal[1]);
		} 
		return result;
	}

	public void init(String realmName)
	throws Exception
	{		
		
		// ** NOTE THIS REALM IS READ_ONLY! DO NOT IMPLEMENT AddXXX functions

		this.realmName = realmName;			
		
		// ** OBTAIN THE LOGIN INFO FOR THE LDAP CONNECTION
		
		String serverAddress = BIAS.getConfiguration().getProperty("ldap.logonservice.address");
		String pathToAllUsers = BIAS.getConfiguration().getProperty("ldap.logonservice.userpath");	
		String connectionUserName = BIAS.getConfiguration().getProperty("ldap.logonservice.username");		
		String connectionUserPW = BIAS.getConfiguration().getProperty("ldap.logonservice.password");
		EnumSSLPasswordChange sslPasswordChange = EnumSSLPasswordChange.NO_SSL_NO_PASS;
		try
		{
			sslPasswordChange = EnumSSLPasswordChange.valueOf(BIAS.getConfiguration().getProperty("ldap.logonservice.sslpassword")); 
		} catch (Exception e1){ /* will use default of NO_SSL_NO_PASS */}
		
		if (sslPasswordChange.usesSSL())
		{			
			// An existing javax.net.ssl.trustStore system property is left in place; one set here
			// applies to the whole JVM, not just this realm.
			String currentStorePath = System.getProperty("javax.net.ssl.trustStore");			
			if (currentStorePath == null)
			{
				
//	 		LOG INTO TRUST STORE
					String trustStore = BIAS.getConfiguration().getTrustStore();
					if (trustStore != null)
					{
						System.setProperty("javax.net.ssl.trustStore",trustStore);
					} else {
						throw new Exception("BIAS property bias.ssl.truststore not found");
					}				
			}
		}
					
		// These keys end with the realm name, so several realms can share one configuration with
		// different groups and principal fields; the admin user and group default to "admin".
		String principalField = BIAS.getConfiguration().getProperty("ldap.logonservice.usernamestoragevar." + realmName);
		String pathToApplicationGroup = BIAS.getConfiguration().getProperty("ldap.logonservice.appusergrouppath."  + realmName);		
		String adminUsername = BIAS.getConfiguration().getProperty(realmName + ".admin", "admin");
		String adminGroupname = BIAS.getConfiguration().getProperty(realmName + ".admingroup", "admin");
		String userProfile = BIAS.getConfiguration().getProperty("ldap.logonservice.newuserdefaults", "dateformat\\=MM/dd/yyyy;units\\=usa;_menuversion\\=4");
						
		ADServiceURL ldapURL = new ADServiceURL(serverAddress);
		if (sslPasswordChange.usesSSL()) ldapURL.setSecure();
				
		DistinguishedName connectionDN = new DistinguishedName(pathToAllUsers);
		connectionDN.addCN(connectionUserName);		
		ADConnection conn = new ADConnection();		
		
		// The connection must be open before the element manager is built, because its constructor
		// reads the admin user from the directory.
		conn.connect(ldapURL, connectionDN.toString(), connectionUserPW);
		
		DistinguishedName pathToUsersDN = new DistinguishedName(pathToAllUsers);
		DistinguishedName pathToApplicationGroupDN = new DistinguishedName(pathToApplicationGroup);
		HashMap<String,String> profile = parseUserProfile(userProfile);
									
		authorization = new AuthorizationImpl(this, SQL.DBALIAS_LOGONSERVICE);		
		this.elementManager = new ADRealmElementManagerImpl(this, adminUsername, adminGroupname,
			SQL.DBALIAS_LOGONSERVICE, conn, pathToUsersDN, pathToApplicationGroupDN, principalField, sslPasswordChange.canChangePassword(), profile);					
		// Created last because it only wraps the element manager built above.
		this.authentication = new ADAuthenticationImpl(this.elementManager);
	}
	
	public Authentication getAuthentication() {
		return this.authentication;
	}
	
	public RealmElementManager getElementManager() {
		return this.elementManager;
	}
	
	public Authorization getAuthorization() {
		return this.authorization;
	}
	
	public String getName() {		
		return this.realmName;
	}
}
