/*
 * Shared plumbing for components bound to a realm: it holds the realm and database alias set by
 * init, hands out pooled connections through DataSourceManager and gives them back, and prepares
 * bounded string parameters. Subclasses call init first; getName then delegates to the stored
 * realm, and before init it throws NullPointerException because the realm is still null. Callers
 * take a connection for one operation and pair it with release in a finally block.
 */
package com.caldelin.bias.security;

import bias.security.Realm;

import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Common functionality for SecurityRealm based classes.
 */
public class SecurityRealmImplBase
{
    private Realm realm;
    
    private String m_DBAlias;
    
    public String getDBAlias()
    {
        return m_DBAlias;
    }
    
    /**
     * Final so subclasses cannot change how the realm and alias are stored; the constructors of
     * subclasses are expected to call it.
     */
    protected final void init(Realm realm, String dbalias)
    {
        this.realm = realm;
        this.m_DBAlias = dbalias;
    }

    public final Realm getRealm()
    {
        return realm;
    }
    
    /**
     * Convenience method for accessing realm name.
     * @return realm name.
     */
    public final String getName()
    {
        return realm.getName();
    }
    
    protected void log(String message)
    {
        System.out.println(message);
    }
    
    /**
	 * Fetches a PooledConnection to the database.  This is normally only called
	 * if an operation is going to be called on the database, and it is held
	 * only for the duration of that operation.
	 */
	protected PooledConnection getConnection() throws Exception
	{
		// Looks up a connection by this component and its alias; each one must be handed back
		// through release.
		return DataSourceManager.get(this, m_DBAlias);
	}
	
	/**
	 * Release database connection and result sets, as well as statements.  This
	 * call can be positional so if a statement or result set wasn't needed, null 
	 * can be passed in for items that weren't used.
	 * 
	 * @param pc		PooledConnection as registered with this component.
	 * @param ps		PreparedStatement used to executeQuery the statement.
	 * @param rs		ResultSet used to read the query results.
	 */
	protected void release(PooledConnection pc, PreparedStatement ps, ResultSet rs)
	{
	    // Any of the three may be null, so a caller that never opened a statement or result set
	    // passes null in that place.
	    DataSourceManager.release(pc, ps, rs);
	}
	
	/**
	 * Standard field property checking for database constraints.
	 * 
	 * @param ps
	 * @param fieldid
	 * @param field
	 * @param maxlength
	 * @throws Exception
	 */
	protected void checkField(PreparedStatement ps, int fieldid, String field, int maxlength) throws Exception
    {
	    // Null is written as an empty string and longer values are cut to maxlength characters;
	    // with maxlength 4, "abcdef" is bound as "abcd".
	    String f = field;
        if (f == null) f = "";
        if (f.length() > maxlength)
            f = f.substring(0, maxlength);
        ps.setString(fieldid, f);
    }
}
