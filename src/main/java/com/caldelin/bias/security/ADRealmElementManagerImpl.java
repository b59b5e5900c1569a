/*
 * Adapts an Active Directory group to the database-backed element manager. Members of the
 * configured application group are found over one shared admin connection and mirrored into local
 * user records, with names, email, phone and role copied from the directory. Which ADUser field
 * holds the login name comes from configuration and is read through reflection. The constructor
 * resolves the admin user and admin group that the create paths rely on. Passwords are never
 * stored locally; they are checked by binding to the directory as the user.
 */
package com.caldelin.bias.security;

import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.security.BiasSecurityException;
import bias.security.Group;
import bias.security.Realm;
import bias.security.User;
import bias.security.UserList;

import com.microsoft.ad.ADConnection;
import com.microsoft.ad.ADUser;
import com.microsoft.ad.AuthenticationHelper;
import com.microsoft.ad.DistinguishedName;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;

/**
 * EXPERIMENTAL!!
 * initial contact is an admin user's name, username and pw in the "applicationUserGroup"
 * seeks the user name in the db, adds a new record if its missing
 * does not store passwords but holds the name of the attribute which stores the username.
 * because this is a read-only adapter, addusers, addgroups, addpermission should not be used.
 * 
 * This is a stub realm which tracks ldap. any object that gets added using the elementManager, it is a good practice to do so against a realm-specific (local)
 * db so that integrations with other systems (eg: LDAP) only get as much data as the developer wanted. this is where DB persistence is important.
 */
public class ADRealmElementManagerImpl extends RealmElementManagerImpl
{
	private static final long serialVersionUID = -8093045096408555557L;
	
	/**
	 * Placeholder password given to database records created from directory users; the real
	 * credential is checked by a directory bind in getADUser.
	 */
	public static final String DEFAULT_PASSWORD = "storedInLdap";
		
	private AuthenticationHelper ADHelper = new AuthenticationHelper();
	private DistinguishedName applicationUserGroup;
	private ADConnection conn;
	/**
	 * Public ADUser field named by the principalField constructor argument; its toString value is
	 * the user's login name everywhere in this class.
	 */
	private Field userNameStorageField = null;
	private Realm realm;
	private Map<String,String> defaultUserProps;
	private boolean canChangePassword = true;
	private User adminUser;
	private Group adminGroup;
	
	// the id of the group in the LDAP to synch with (ie: staff members on the SQL server) 		
	public ADRealmElementManagerImpl(Realm realm, String adminUsername, String adminGroupname, String dbalias,  ADConnection conn, DistinguishedName pathToUsers,  DistinguishedName pathToApplicationUserGroup, String principalField, boolean canChangePassword, Map<String,String> defaultNewUserProperties)
	throws Exception
	{
		super(realm, dbalias);				
		applicationUserGroup = pathToApplicationUserGroup;
		this.conn = conn;
		this.realm = realm;
		this.defaultUserProps = defaultNewUserProperties;
		
		ADUser u = new ADUser();	
		// getField finds only public fields and throws NoSuchFieldException when principalField
		// names none, so a misconfigured realm fails here at construction.
		userNameStorageField = u.getClass().getField(principalField);
				
		DistinguishedName userDN = new DistinguishedName(pathToUsers);
		userDN.addCN(adminUsername);			
		// The admin is read directly at pathToUsers plus its CN, not through the application
		// group, so it need not be a member of that group.
		ADUser user = ADHelper.getUser(conn, userDN);
		// Passing true ensures the admin has a database record before the admin group is looked up
		// or created below.
		adminUser = synchWithDatabase(user,true);
				
		try
		{
			this.adminGroup = super.getGroup(adminGroupname);
		} catch (GeneralSecurityException ex) {
			// A missing admin group is created on first start with the admin as its creator; later
			// starts find it through getGroup.
			this.adminGroup = super.addGroup(adminUser, adminGroupname);
		}
		
		this.canChangePassword = canChangePassword;
	}
		
	/**
	 * @param object is one of ElementManager.BELONGS_TO_OBJECT 
	 */
	public boolean supportsOperation(int object, boolean readOrWrite)
	{	
		// writing this object type is not supported
		if (object==0 && !readOrWrite) return false;
		
		// password changes depend on the realm configuration
		if (object==4 && !readOrWrite)
		{
			return canChangePassword;	
		}
		
		// all other operations are supported
		return true;
	}

	public User getAdminUser()
	{	
		return adminUser;
	}
	
	public Group getAdminGroup()
	{	
		return adminGroup;
	}
	
	public void updatePassword(User addUser, String username, String oldpassword, String newpassword)
	throws Exception
	{
		DistinguishedName userDN = getADUserInApplicationGroupDN(username);
		ADHelper.changePassword(conn, userDN, oldpassword, newpassword); //TODO: test this.
	}
	
	public UserList getUsers(boolean attributes) 
	throws Exception
	{
		UserList result = new UserList();
		// populate from the LDAP - cache whatever attributes thats in the impl
		List<DistinguishedName> applicationUsers = ADHelper.getUsersForGroup(conn, applicationUserGroup);
		for (Iterator<DistinguishedName> i = applicationUsers.iterator(); i.hasNext() ;)
		{
			DistinguishedName userDN = i.next();
			ADUser adU = ADHelper.getUser(conn, userDN);
			// Every member is synced with creation enabled, so listing users also inserts records
			// for members seen for the first time; each member costs one extra directory read.
			result.add(synchWithDatabase(adU,true));
		}
		return result;
	}
	
	protected ADUser getADUserInApplicationGroup(String sAMAccountName) 
	throws Exception
	{
		// search the application group in LDAP for the user
		List<DistinguishedName> applicationUsers = ADHelper.getUsersForGroup(conn, applicationUserGroup);
		for (Iterator<DistinguishedName> i = applicationUsers.iterator(); i.hasNext() ;)
		{
			DistinguishedName userDN = i.next();
			ADUser adU = ADHelper.getUser(conn, userDN);
	
			// Linear scan with one directory read per group member until the first
			// case-insensitive match; for example "JSmith" matches a stored "jsmith".
			if (userNameStorageField.get(adU).toString().equalsIgnoreCase(sAMAccountName))
			{
				return adU;	
			}
		}
		ThrowBIASException.userNotFound(realm, sAMAccountName);		
		return null;
	}	
	
	
	protected DistinguishedName getADUserInApplicationGroupDN(String name) 
	throws Exception
	{
		// search the application group in LDAP for the user
		List<DistinguishedName> applicationUsers = ADHelper.getUsersForGroup(conn, applicationUserGroup);
		for (Iterator<DistinguishedName> i = applicationUsers.iterator(); i.hasNext() ;)
		{
			DistinguishedName userDN = i.next();
			ADUser adU = ADHelper.getUser(conn, userDN);
	
			// Same scan as getADUserInApplicationGroup, but it returns the member's DN, which the
			// directory password change needs.
			if (userNameStorageField.get(adU).toString().equalsIgnoreCase(name))
			{
				return userDN;	
			}
		}
		ThrowBIASException.userNotFound(realm, name);		
		return null;
	}
	
	/**
	 * The user's connection is spawned with SSL (ldaps) whenever the realm is configured for it.
	 * Whether this class connects to SSL (ldaps) is still honoured.
	 */
	protected ADUser getADUser(String principalFieldValue, String password) 
	throws Exception
	{
		boolean useSSL = false;
		try
		{
			// Enum.valueOf throws on a missing or unknown setting, and the catch leaves useSSL
			// false; for example "YES_SSL_NO_PASS" gives true, and an unset property gives false.
			useSSL = ADRealmImpl.EnumSSLPasswordChange.valueOf(BIAS.getConfiguration().getProperty("ldap.logonservice.sslpassword")).usesSSL();
		} catch (Exception e1){ /* will use default of NO_SSL_NO_PASS */}
				
		// search the application group in LDAP for the user
		List<DistinguishedName> applicationUsers = ADHelper.getUsersForGroup(conn, applicationUserGroup);
		for (Iterator<DistinguishedName> i = applicationUsers.iterator(); i.hasNext() ;)
		{
			DistinguishedName userDN = i.next();
			ADUser adUser = ADHelper.getUser(conn, userDN);
						
			String adFieldValue = userNameStorageField.get(adUser).toString();
			if (adFieldValue.equalsIgnoreCase(principalFieldValue))
			{
				try
				{
					// an empty password binds unauthenticated, which the server accepts
					if (password.length()==0) ThrowBIASException.wrongPassword();
					try {
						// Binding a fresh connection as the user's DN is the password check; it is
						// closed at once because only the bind outcome matters.
						ADConnection adc = conn.spawn(userDN.toString(), password, useSSL);
						// success - the password was correct
						adc.close();
					} catch (AuthenticationException ae) {
						// password was incorrect
						ThrowBIASException.wrongPassword();
					}
					return adUser;	
				} catch (Exception e) {
					// any failure is reported as user not found
					ThrowBIASException.userNotFound(realm, principalFieldValue);
				}
			}								
		}

		ThrowBIASException.userNotFound(realm, principalFieldValue);	
		return null;
	}

	protected User synchWithDatabase(ADUser adUser, boolean addIfNotFound)
	throws Exception
	{			
		User u = null;
			
		Exception error = null;		
				
		try
		{											
			// Database users are keyed by the principal field value, so if that attribute changes
			// in the directory, the next sync no longer finds the old record.
			u = super.getUser(userNameStorageField.get(adUser).toString());					
			super.getUserAttributes(u);
			
			// update credentials as per LDAP info
			u.setFirstLastName(adUser.givenName, adUser.sn);
			u.setEmail(adUser.mail);
			u.setPhone(adUser.telephoneNumber);
			u.setRole(adUser.title);
	
			return u;
		} catch (BiasSecurityException bse)
		{
			error = bse;			
		}	
			
		// Only a BiasSecurityException from the lookup reaches here, so error is always set and
		// addIfNotFound alone decides between creating and rethrowing; other exceptions propagate
		// from the try.
		if (error == null || addIfNotFound)
		{
			
			// New records are created under the admin user and carry DEFAULT_PASSWORD, since
			// logins are checked against the directory.
			u = super.addUser(getAdminUser(), userNameStorageField.get(adUser).toString(), DEFAULT_PASSWORD);
			
			// feed the new user with credentials as per LDAP info
			u.setFirstLastName(adUser.givenName, adUser.sn);
			u.setEmail(adUser.mail);
			u.setPhone(adUser.telephoneNumber);
			u.setRole(adUser.title);
			
			if (this.defaultUserProps!=null)
			{
				u.getProfile().putAll(defaultUserProps);
			}
			
			// persist the altered attributes
			super.updateUserAttributes(u, u.getId(), u.getProfile() );
			
			// Profile attributes, including the configured defaults merged above, are written
			// first; updateUser then persists the name, email, phone and role set from the
			// directory.
			super.updateUser(getAdminUser(), u);	
			return u;				
		}
		else 
		{
			throw error;
		}				
	}
		
	public void getUserAttributes(User user)
	throws Exception
	{
		super.getUserAttributes(user);
		// Database attributes load first, then directory values overwrite the contact fields; a
		// user no longer in the application group fails here with userNotFound.
		ADUser adUser = getADUserInApplicationGroup(user.getName());
		// update credentials as per LDAP info                                                                                                         
        user.setFirstLastName(adUser.givenName, adUser.sn);
        user.setEmail(adUser.mail);
        user.setPhone(adUser.telephoneNumber);
        user.setRole(adUser.title);
	}
	
}
