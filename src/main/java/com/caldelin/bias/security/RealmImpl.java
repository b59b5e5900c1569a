/*
 * Represents one named security realm and builds its element manager, authentication and
 * authorization services, all sharing the logon-service database alias. init rebuilds them only
 * when the name changes, compared ignoring case, and a null name leaves everything as it was.
 * Until the first init with a name, the three getters return null.
 */
package com.caldelin.bias.security;

import bias.app.BIAS;
import bias.security.Authentication;
import bias.security.Authorization;
import bias.security.Realm;
import bias.security.RealmElementManager;

import com.caldelin.bias.impl.SQL;

public class RealmImpl implements Realm
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	private RealmElementManagerImpl realmelementmanager = null;
	private Authentication authentication = null;
    private Authorization authorization = null;
	
	public String getName()
	{
		return this.name;
	}

	public void init(String name) throws Exception
	{
		if (name == null) return;
			
		if (!name.equalsIgnoreCase(this.name))
		{
		    
		    this.name = name;
			//get admin and admin group
            String adminUsername = BIAS.getConfiguration().getProperty(this.name + ".admin", "admin");
            String adminGroupname = BIAS.getConfiguration().getProperty(this.name + ".admingroup", "admin");
            
            // The element manager is built and initialised before the authorization object, whose
            // lookups reach it through this realm's getElementManager.
            realmelementmanager = new RealmElementManagerImpl(this, SQL.DBALIAS_LOGONSERVICE);
            
            realmelementmanager.init(adminUsername, adminGroupname);
            
            authentication = new AuthenticationImpl(this, SQL.DBALIAS_LOGONSERVICE);
            
            authorization = new AuthorizationImpl(this, SQL.DBALIAS_LOGONSERVICE);
		}
	}

    public RealmElementManager getElementManager()
	{
		return realmelementmanager;
	}
    
    public Authentication getAuthentication()
    {
        return authentication;
    }

    public Authorization getAuthorization()
    {
        return authorization;
    }
    
    public String toString()
    {
    	return this.name;
    }
}
