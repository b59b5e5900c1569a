/*
 * Administers one security realm's users, groups and resources, and the memberships between them,
 * through SQL run on pooled JDBC connections. Every query is bound to this realm by passing
 * getName() as a parameter, so rows from other realms stay invisible. Public methods obtain a
 * connection, hand it to private helpers that share it for related lookups, and release it in a
 * finally block. The names of the admin user and admin group are loaded by init and then used to
 * block deletion of that user and group and to flag the admin group in group lists. Resources
 * fetched by id are kept in an in-memory cache that is cleared whenever a resource is updated or
 * deleted.
 */
package com.caldelin.bias.security;

import bias.app.ThrowBIASException;
import bias.security.BiasSecurityException;
import bias.security.Group;
import bias.security.GroupList;
import bias.security.Realm;
import bias.security.RealmElementManager;
import bias.security.Resource;
import bias.security.ResourceList;
import bias.security.User;
import bias.security.UserList;

import com.caldelin.bias.impl.SQL;
import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.security.GeneralSecurityException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 The realm element manager is used for administration of the realm 
 {@link Group groups}, {@link User users} and {@link Resource resources}.
 */
public class RealmElementManagerImpl extends SecurityRealmImplBase implements RealmElementManager
{
    private static final long   serialVersionUID = 1l;
    /**
     * Limit passed to checkField for group and resource names; group names share this resource
     * limit.
     */
    public static final int        MAX_RESOURCE_NAME_LENGTH = 16;
    /**
     * Limit passed to checkField for group and resource descriptions, also applied when a group's
     * name is copied in as its description.
     */
    public static final int        MAX_RESOURCE_DESC_LENGTH = 32;
    /**
     * Default value used as a new user's email, a new resource's description, and the password
     * returned when no user matches.
     */
    public static final String     BLANK = "";
    /**
     * Both admin fields stay null until init(String, String) runs; deleteUser, getGroups,
     * getGroupsForUser and the group-removal checks dereference them, so that call must come
     * first.
     */
    private User              adminUser;
    private Group             adminGroup;
    
    public RealmElementManagerImpl( Realm realm, String dbalias )
    {
        // Passes the realm and database alias to the inherited init overload, which supplies the
        // realm name and connection alias used by every query below.
        this.init( realm, dbalias );
    }
    
    protected void init( String adminUsername, String adminGroupname ) throws Exception
    {
        // Both lookups run queries, so the realm and alias from the constructor must already be
        // set; an unknown name fails here and leaves the remaining field unset.
        adminUser  = getUser( adminUsername );
        adminGroup = getGroup( adminGroupname );
    }
    
    public boolean supportsOperation( int object, boolean readOrWrite )
    {
        // Every operation is reported as supported, whatever object code or read/write flag is
        // passed.
        return true;
    }
    
    @Override
    public User getAdminUser()
    {
        return adminUser;
    }

//------------------------------------------------------------------ USERS ---
    public User addUser( User addUser, String name, String password ) throws Exception
    {
        // Email is set to BLANK so that addUser still writes an email profile row, holding an
        // empty string.
        User user = new User( name );
        user.setEmail( RealmElementManagerImpl.BLANK );
        addUser( addUser, user, password );
        return user;
    }
    @Override
    public int  addUser( User addUser, User value, String password ) throws Exception
    {
        // Stamps the creation time with the current wall-clock time in milliseconds.
        return addUser( addUser, value, password, System.currentTimeMillis() );
    }

    @Override
    public int addUser( User addUser, User value, String password, long created ) throws Exception
    {
        PooledConnection conn = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            // The id comes from the user id generator before the insert, so it is known for the
            // profile row and is written back onto value; the long result is narrowed to int.
            int result = (int)conn.GEN_ID("gen_user_id");
            ps   = conn.prepareStatement( SQL.SQL_ADDUSER );
            ps.setInt( 1, result );
            ps.setString( 2, value.getName() );
            ps.setString( 3, password );
            conn.setLong( ps, 4, created );
            // Parameter 5 ties the new user row to this realm's name.
            ps.setString( 5, getName() );
            ps.executeUpdate();
            
            value.setId( result );
            // Reuses the same connection so the email profile row is written alongside the user
            // row it belongs to.
            addUserAttribute( conn, result, "email", value.getEmail() );
            return result;
        }
        finally
        {
            release( conn, ps, null );
        }
    }
    
    @Override
    public User getUser( String name ) throws Exception
    {
        PooledConnection  pc = super.getConnection();
        try
        {
            // Name to id, then id to full user, both on one connection; an unknown name is
            // reported by getUserId before the second query runs.
            int userid = getUserId( pc, name );
            return getUserById( pc, userid );
        }
        finally
        {
            super.release( pc, null, null );
        }
    }
    
    public User getUserFromEmail( String email ) throws Exception
    {
        PooledConnection  conn = super.getConnection();
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            // Finds a user through the profile table by matching the value of the "email"
            // attribute; only the first matching row is used.
            ps = conn.prepareStatement( SQL.SQL_GET_USER_FROM_PROFILE );
            ps.setString( 1, "email" );
            ps.setString( 2, email );                           
            rs = ps.executeQuery();
            if ( rs.next() )
            {
                int userID = rs.getInt( 1 );
                return getUserById( conn, userID );
            }
            else
            {
                // The null return is only what callers get should the reporting call return
                // normally.
                ThrowBIASException.userNotFound( getRealm(), email );                                
                return null;
            }
        }
        finally
        {
            release( conn, ps, rs );
        }
    }
    /**
     * Returns the id of the user with this name in this realm; the statement is closed here but
     * the caller's connection is left open.
     */
    private int getUserId( PooledConnection  pc, String name ) throws Exception
    {
        PreparedStatement ps = pc.prepareStatement( SQL.SQL_GETUSERID );
        ResultSet         rs = null;
        try
        {
            ps.setString( 1, getName() );
            ps.setString( 2, name );                           
            rs = ps.executeQuery();
            if ( rs.next() )
               return rs.getInt( 1 );
            else
            {
                ThrowBIASException.userNotFound( getRealm(), name );                                
                // Reached only if userNotFound returns instead of throwing, in which case 0 is
                // passed on as the id.
                return 0;
            }
        }
        finally
        {
            release( null, ps, rs );
        }
        
    }
    
    @Override
    public User getUserById( int id ) throws Exception
    {
        // Takes its connection straight from DataSourceManager using this realm's alias and gives
        // it back the same way.
        PooledConnection  pc = DataSourceManager.get( this, getDBAlias() );
        try
        {
            return getUserById( pc, id );
        }
        finally
        {
            DataSourceManager.release( pc, null, null );
        }
    }
    /**
     * Builds a User from the id and this realm's row: name, created and ended times come from
     * columns 1 to 3, and realm is set to getName(). Profile attributes are not loaded here;
     * getUserAttributes fills them.
     */
    private User getUserById( PooledConnection conn, int id ) throws Exception
    {
        PreparedStatement ps = conn.prepareStatement( SQL.SQL_GETUSER );
        ResultSet         rs = null;
        try
        {
            ps.setInt(    1, id );
            ps.setString( 2, getName() );
            rs = ps.executeQuery();
            if ( rs.next() )
            {
                User result = new User();
                result.setId(      id );
                result.setName(    rs.getString( 1 ) );
                result.setCreated( rs.getLong( 2 ) );
                result.setEnded(   rs.getLong( 3 ) );
                result.setRealm(   getName() );
                return result;
            }
            else
            {
                ThrowBIASException.userNotFound( getRealm(), id );                                
                return null;
            }
        }
        finally
        {
            release( null, ps, rs );
        }
    }
    
    @Override
    public void getUserAttributes( User user ) throws Exception
    {
        PooledConnection conn = super.getConnection();
        ResultSet         rs = null;
        // The statement is prepared before the try, so a failure here skips the finally and does
        // not release conn.
        PreparedStatement ps = conn.prepareStatement( SQL.SQL_GETPROFILE );
        try
        {
            ps.setInt( 1, user.getId() );
            rs = ps.executeQuery();
            while ( rs.next() )
            {
                String name  = rs.getString( 1 );
                String value = rs.getString( 2 );
                // Null attribute values are stored as empty strings so the profile map never holds
                // null values.
                if ( value == null ) value = "";
                // Entries are added into the user's existing profile map without clearing it, so
                // keys already present are overwritten and others are kept.
                user.getProfile().put( name, value );
            }
        }
        finally 
        {
            release( conn, ps, rs ); 
        }
    }
    
    /**
     * Inserts a single profile row on the caller's connection; only the statement is released, so
     * the caller keeps ownership of conn.
     */
    private void addUserAttribute( PooledConnection conn, int userid, String name, String value ) throws Exception
    {
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement( SQL.SQL_ADDPROFILE );
            ps.setInt(    1, userid );
            ps.setString( 2, name );
            ps.setString( 3, value );                           
            ps.executeUpdate();
        }
        finally 
        {
            release( null, ps, null ); 
        }
    }
    
    /**
     * Replaces a user's whole profile: all existing rows are deleted, then each map entry is
     * inserted. A failing insert does not stop the loop; failures are counted, the last exception
     * is kept, and an exception carrying the counts is thrown once the connection is released.
     */
    @Override
    public void updateUserAttributes( User addUser, int userid, Map<String,String> attr ) throws Exception
    {
        UpdateUserAttrResult result   = new UpdateUserAttrResult();
        PooledConnection conn = getConnection();
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement( SQL.SQL_DELETEPROFILE );
            try
            {
                ps.setInt( 1, userid );
                // Records how many old attribute rows were removed, for the summary message.
                result.deleted = ps.executeUpdate();
            }
            finally
            {
                // The delete statement is closed here because ps is reassigned to the insert
                // statement next, and only that one is released in the outer finally.
                ps.close();
            }
            
            ps = conn.prepareStatement( SQL.SQL_ADDPROFILE );
            
            // The user id is bound once; only the name and value parameters change on each pass of
            // the loop.
            ps.setInt(    1, userid );
            
            for ( Map.Entry<String,String> e : attr.entrySet() )
            {
                ps.setString( 2, e.getKey() );
                ps.setString( 3, e.getValue() );                           
                try
                { 
                    // Adds the update count per entry. Example: four entries with one rejected
                    // insert give added 3, errors 1, and the error message "Errors: 1 Added: 3
                    // Deleted: n".
                    result.added += ps.executeUpdate();
                }
                catch ( Exception ex )
                {
                    result.errors++;
                    result.lastError = ex;
                }
            }
        }
        finally 
        {
            release( conn, ps, null ); 
        }
        // Thrown only after the finally has released the connection, with the last insert failure
        // as the cause; earlier failures are reflected only in the error count.
        if ( result.lastError != null )
            throw new Exception( result.toString(), result.lastError );
    }
    /**
     * Tally for updateUserAttributes: rows deleted, rows added, inserts that failed and the last
     * failure, with toString producing the summary used as the thrown exception's message.
     */
    class UpdateUserAttrResult
    {
        public Exception lastError;
        public int       errors, added, deleted;
        public String toString()
        {
            return "Errors: " + errors + " Added: " + added + " Deleted: " + deleted;
        }
    }

    @Override
    public UserList getUsers( boolean attributes ) throws Exception
    { 
        // Builds users in this realm either one per row or, with attributes, one per run of rows
        // that share a user id.
        UserList          result = new UserList();
        PooledConnection  conn = getConnection();
        PreparedStatement ps   = null;
        ResultSet         rs   = null;
        try
        {
            // The attribute query returns one row per user and attribute, with the attribute name
            // and value in columns 5 and 6.
            if ( attributes )
                 ps = conn.prepareStatement( SQL.SQL_GETUSERS_AND_ATTRIBS );
            else
                ps = conn.prepareStatement( SQL.SQL_GETUSERS );
            ps.setString( 1, getName() );                               // realmid
            rs = ps.executeQuery();
            
            // -1 marks "no user yet" so the first row always starts a new user; this relies on
            // generated ids never being -1.
            int  lastUser = -1;
            User     user = null;
            while( rs.next() )
            {
                int currUser = rs.getInt( 1 );
                // Without attributes every row is a new user; with attributes a new User is built
                // only when the id changes, so rows for one user must arrive next to each other.
                // Example: rows for ids 7, 7, 9 give two users, with user 7 holding two profile
                // entries.
                if ( (!attributes) || (currUser != lastUser) )
                {
                    user = new User();
                    user.setId(      currUser );
                    user.setName(    rs.getString( 2 ) );
                    user.setCreated( rs.getLong( 3 ) );
                    user.setEnded(   rs.getLong( 4 ) );
                    user.setRealm(   getName() );
                }
                
                // The attribute is put before the add below, so the first row's attribute lands on
                // the new user and later rows add to the same object.
                if ( attributes ) user.getProfile().put( rs.getString( 5 ), rs.getString( 6 ) );
                
                if ( (!attributes) || (currUser != lastUser) )
                {
                    // Added only once per id, on its first row; later rows for that id just add
                    // profile entries to the object already in the list.
                    result.add( user );
                    lastUser = currUser;
                }
            }
            return result;
        }
        finally 
        {
             release( conn, ps, rs ); 
        }
    }
    
    @Override
    public void deleteUser( User caller, String name ) throws Exception
    {
        // The admin user is skipped silently rather than rejected; the name check ignores case.
        if ( name.equalsIgnoreCase( getAdminUser().getName() ) ) return; // don't allow deletion of admin user.
            
        PooledConnection pc = DataSourceManager.get(  this, getDBAlias() );
        try
        {
            // Rows that refer to the user (profile, activity, group membership) are deleted before
            // the user row itself, all by the id resolved here.
            int user_id = getUserId( pc, name );
            pc.execUpdate( SQL.SQL_DELETEPROFILE,        user_id ); 
            pc.execUpdate( SQL.SQL_DELETEUSERACTIVITY,   user_id ); 
            pc.execUpdate( SQL.SQL_DELETEUSERGROUP_USER, user_id ); 
            pc.execUpdate( SQL.SQL_DELETEUSER,           user_id ); 
        }
        finally
        {
            DataSourceManager.release( pc, null, null );
        }
    }
    public void deleteUser( User addUser, int userid ) throws Exception
    {
        // Resolves the id to a name and reuses the name-based delete, so the admin check applies;
        // an unknown id fails at getUserById.
        deleteUser( addUser, getUserById( userid ).getName() );
    }

    /**
     * Writes the name and created time of the user with this id in this realm; the ended time and
     * profile are not changed here.
     */
    public void updateUser( User addUser, User user ) throws Exception
    {
        PooledConnection  pc = super.getConnection();
       PreparedStatement ps = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_UPDATEUSER );
            
            ps.setString( 1, user.getName() ); 
            pc.setLong(   ps, 2, user.getCreated() );
            ps.setInt(    3, user.getId() );
            ps.setString( 4, getName() );
            ps.executeUpdate();
        }
        finally 
        {
            release( pc, ps, null ); 
        }
    }
    
//--------------------------------------------------------------- GROUPS ---
    @Override
    public Group getAdminGroup()
    {
        return this.adminGroup;
    }

    /**
     * Convenience form that builds a Group in this realm from just a name and returns it with the
     * generated id set.
     */
    public Group addGroup( User addUser, String group ) throws Exception
    {
        Group value = new Group();
        value.setName( group );
        value.setRealm( getName() );
        addGroup( addUser, value );
        return value;
    }
    
    @Override
    public int addGroup( User addUser, Group value ) throws Exception
    {
        PooledConnection pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            // The group id comes from a generator before the insert and is written back onto value
            // once the insert succeeds.
            int groupid = (int)pc.GEN_ID("gen_group_id");
            ps = pc.prepareStatement( SQL.SQL_ADDGROUP );
            ps.setInt( 1, groupid );
            super.checkField( ps, 2, value.getName(), MAX_RESOURCE_NAME_LENGTH );
            // A missing or empty description falls back to the group name, checked against the
            // description limit. Example: a group "ops" with no description is stored with "ops"
            // as its description too.
            if ( (value.getDescription() == null) || (value.getDescription().length() == 0) )
                 super.checkField( ps, 3, value.getName(), MAX_RESOURCE_DESC_LENGTH );
            else
                super.checkField( ps, 3, value.getDescription(), MAX_RESOURCE_DESC_LENGTH );
            ps.setString( 4, getName() );
            ps.executeUpdate();
            value.setId( groupid );
            return groupid;
        }
        finally 
        { 
            release( pc, ps, null ); 
        }
    }
    
    @Override
    public Group getGroup( String name ) throws Exception
    {
        // getGroupId runs on this connection, but getGroupById(int) opens and releases its own, so
        // two connections are held briefly.
        PooledConnection  pc = DataSourceManager.get( this, getDBAlias());
        try
        {
            return getGroupById( getGroupId( pc, name ) );
        }
        finally
        { 
            DataSourceManager.release( pc, null, null ); 
        }
    }
    /**
     * Unlike the user lookups, a missing group is reported by throwing GeneralSecurityException
     * directly.
     */
    private int getGroupId( PooledConnection pc, String name ) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet         rs = null;
        int result = 0;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETGROUPID );
            ps.setString( 1, getName() ); 
            ps.setString( 2, name );
            rs = ps.executeQuery();
            if ( rs.next() )
                 result = rs.getInt( 1 );
            else
                throw new GeneralSecurityException( "Group not found: "+name );
            return result;
        }
        finally 
        {
            release( null, ps, rs );
        }
    }

    @Override
    public Group getGroupById( int id ) throws Exception
    {
        PooledConnection pc = super.getConnection();
        try
        {
            return getGroupById( pc, id );
        }
        finally
        {
            super.release( pc, null, null );
        }
    }
    /**
     * Reads name and description of the group with this id in this realm; an unknown id throws
     * GeneralSecurityException.
     */
    private Group getGroupById( PooledConnection pc, int id ) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETGROUP );
            ps.setInt( 1, id );
            ps.setString( 2, getName() );
            rs = ps.executeQuery();
            if ( rs.next() )
            {
                Group result = new Group();
                result.setId(        id );
                result.setName(      rs.getString( 1 ) );
                result.setRealm(     getName() );
                result.setDescription( rs.getString( 2 ) );
                return result;
            }
            else
                throw new GeneralSecurityException( "Group not found: "+id );
           }
        finally
        {
            release( null, ps, rs );
        }
    }
    
    @Override
    public GroupList getGroups() throws Exception
    {
        GroupList         result = new GroupList();
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETGROUPS );
            ps.setString( 1, getName() ); 
            rs = ps.executeQuery();
            while( rs.next() )
            {
                Group group = new Group();
                group.setId(          rs.getInt( 1 ) );
                String name = rs.getString( 2 );
                group.setName(        name );
                // A group is flagged as admin by exact, case-sensitive equality of its name with
                // the admin group's name.
                group.setIsAdmin(    getAdminGroup().getName().equals( name ) );
                group.setDescription( rs.getString( 3 ) );
                group.setRealm(       getName() );
                result.add( group );
            }
            return result;
        }
        finally
        {
            release( pc, ps, rs );
        }
    }

    @Override
    public void deleteGroup( User addUser, String name ) throws Exception
    {
        // Throws before any connection is taken if this is the admin group; the comparison is
        // case-sensitive, unlike the admin-user check in deleteUser.
        checkAllowedRemoveGroup( name );
        
        PooledConnection pc = DataSourceManager.get(  this, getDBAlias() );
        try
        {
            int group_id = getGroupId( pc, name );
            // User memberships and resource links for the group are deleted before the group row
            // itself.
            pc.execUpdate( SQL.SQL_DELETEUSERGROUP_GROUP,     group_id ); 
            pc.execUpdate( SQL.SQL_DELETERESOURCEGROUP_GROUP, group_id ); 
            pc.execUpdate( SQL.SQL_DELETEGROUP,               group_id ); 
        }
        finally
        { 
            DataSourceManager.release( pc, null, null );
        }
    }
    @Override
    public void deleteGroup( User addUser, int groupid ) throws Exception
    {
        // Resolves the id to a name so the admin-group check in the name-based delete still
        // applies.
        deleteGroup( addUser, getGroupById( groupid ).getName() );
    }

    public void updateGroup( User addUser, Group group ) throws Exception
    {
        PooledConnection pc  = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_UPDATEGROUP );
            // Name and description pass through the same length checks as addGroup; the row is
            // selected by group id alone.
            super.checkField( ps, 1, group.getName(), MAX_RESOURCE_NAME_LENGTH );
            super.checkField( ps, 2, group.getDescription(), MAX_RESOURCE_DESC_LENGTH );
            ps.setInt( 3, group.getId() );
            ps.executeUpdate();
        }
        finally
        { 
            release( pc, ps, null ); 
        }
    }

//------------------------------------------------------------- RESOURCE ---
    public Resource addResource( User addUser, String name ) throws Exception
    {
        // Description defaults to BLANK; the id starts unset so addResource generates one, and it
        // is stored back on the returned object.
        Resource value = new Resource();
        value.setName( name );
        value.setDescription( BLANK );
        value.setId( addResource( addUser, value ) );
        return value;
    }
    @Override
    public int addResource( User addUser, Resource value ) throws Exception
    {
        long               res_inputid = 0;
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            // A positive id on value is used as given; zero or negative draws a fresh one from the
            // resource generator. Example: id 0 gives the next generated id, while id 42 inserts
            // with 42.
            res_inputid = value.getId();
            if ( res_inputid <= 0 ) res_inputid = pc.GEN_ID( "gen_res_id" );
            ps = pc.prepareStatement( SQL.SQL_ADDRESOURCE );
            ps.setLong( 1, res_inputid );
            super.checkField( ps, 2, value.getResourcename(), MAX_RESOURCE_NAME_LENGTH );
            super.checkField( ps, 3, value.getDescription(),         MAX_RESOURCE_DESC_LENGTH );
            ps.setString( 4, getName() );
            ps.executeUpdate();
       }
        finally 
        {
            release( pc, ps, null );
        }
        // The id is held as a long while used as a parameter and narrowed to int only for the
        // return value.
        return (int)res_inputid;
    }
    
    @Override
    public Resource getResource( String name ) throws Exception
    {
        PooledConnection  pc = DataSourceManager.get( this, getDBAlias() );
        try
        {
            // Looks up by name straight from the database; only lookups by id go through the
            // resource cache.
            return getResourceByName( pc, name );
        }
        finally
        { 
            DataSourceManager.release( pc, null, null );
        }
    }
    @Override
    public Resource getResourceById( int id ) throws Exception
    {
        // A cached Resource is returned as the same object stored in the map, so changes a caller
        // makes to it are seen by later lookups until the cache is cleared.
        Resource result = getCache( id );
        if ( result != null )
            return result;
        
        PooledConnection pc = super.getConnection();
        PreparedStatement   ps   = null;
        ResultSet            rs   = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETRESOURCE );
            ps.setInt( 1, id );
            ps.setString( 2, getName() );
            rs = ps.executeQuery();
            if ( rs.next() )
            {
                result = new Resource();
                result.setId(          id );
                result.setName(        rs.getString( 1 ) );
                result.setDescription( rs.getString( 2 ) );
                // Only successful lookups are cached; a missing id is never cached.
                addCache( result );
            }
            else
            {
                ThrowBIASException.resourceNotFound( getRealm(), id );                                
                result = null;
            }
            return result;
        }
        finally 
        {
            release( pc, ps, rs );
        }
    }
    
    /**
     * Finds a resource by name in this realm, returning id and description; the statement is
     * closed here but the caller keeps the connection.
     */
    private Resource getResourceByName( PooledConnection pc, String name ) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETRESOURCEID );
            ps.setString( 1, name );
            ps.setString( 2, getName() );
            rs = ps.executeQuery();
            if ( rs.next() )
            {
                Resource result = new Resource();
                result.setId( rs.getInt( 1 ) );
                result.setName( name );
                result.setDescription( rs.getString( 2 ) );
                return result;
            }  
            else
            {
                ThrowBIASException.resourceNotFound( getRealm(), name );                                
                return null;
            }
        }
        finally 
        {
            release( null, ps, rs );
        }
    }
    
    @Override
    public ResourceList getResources() throws Exception
    {
        ResourceList       result = new ResourceList();
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETRESOURCES );
            ps.setString( 1, getName() );                                        // realmid
            rs = ps.executeQuery();
            
            while ( rs.next() )
            {
                Resource resource = new Resource();
                resource.setId( rs.getInt( 1 ) );
                resource.setName( rs.getString( 2 ) );
                resource.setDescription( rs.getString( 3 ) );
                result.add( resource );
            }
            return result;
        }
        finally 
        { 
            release( pc, ps, rs );
        }
    }
    
    public    Resource[]      getResources( String[] names ) throws Exception
    {
        // The result has one slot per name; null names, and names whose lookup throws, leave null
        // in their slot.
        Resource[] result = new Resource[ names.length ];
        // One connection serves every lookup in the loop rather than one per name.
        PooledConnection pc = DataSourceManager.get( this, getDBAlias() );
        try
        {
            for ( int i = 0; i < names.length; i++ )
                if ( names[ i ] != null )
                {
                    try
                    {
                        result[i] = getResourceByName( pc, names[i] );
                    }
                    catch( Exception e )
                    {}
                }
        }
        finally
        { 
            DataSourceManager.release( pc, null, null );
         }
        return result;
    }
    
    @Override
    public void deleteResource( User addUser, String resname ) throws Exception
    {
        PooledConnection pc = super.getConnection();
        try
        {
            // Resolves the name to an id first; group links to the resource are removed before the
            // resource row.
            int resid = getResourceByName( pc, resname ).getId();
            pc.execUpdate( SQL.SQL_REMOVERESOURCEGROUP, resid);
            pc.execUpdate( SQL.SQL_REMOVERESOURCE,      resid);
        }
        finally 
        {
            release( pc, null, null );
        }
        // Clears the whole cache, after the connection is released, so a cached copy of the
        // deleted resource cannot be returned by getResourceById.
        dumpCache();
    }
    @Override
    public void deleteResource( User addUser, int id ) throws Exception
    {
        deleteResource( addUser, getResourceById( id ).getResourcename() );
    }

    /**
     * Writes the name and description of the resource with this id; the row is selected by id
     * alone.
     */
    public void updateResource( User addUser, Resource value ) throws Exception
    {
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_UPDATERESOURCE );
            ps.setString( 1, value.getName() );
            ps.setString( 2, value.getDescription() );
            ps.setInt(    3, value.getId() );
            ps.executeUpdate();
        }
        catch ( Exception e )
        {
            // The exception is rethrown unchanged; the finally still releases the connection.
            throw e;
        }
        finally 
        {
            release( pc, ps, null );
        }
        // Reached only when the update succeeds, so the cache is cleared only when stored data may
        // have changed.
        dumpCache();
    }

    //------------------------------------------- GROUP - USER mapping ---
    @Override
    public GroupList getGroupsForUser( String username ) throws Exception
    {
        // The name is resolved to an id through the realm's element manager; an unknown name fails
        // before a connection is taken here.
        int      userid = getRealm().getElementManager().getUser( username ).getId(); 
        GroupList      result = new GroupList();
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            ps = pc.prepareStatement( SQL.SQL_GETUSERGROUPS );
            ps.setInt( 1, userid );
            rs = ps.executeQuery();
            while ( rs.next() )
            {
                Group group = new Group();
                group.setId(          rs.getInt( 1 ) );
                String name = rs.getString( 2 );
                group.setName(        name );
                group.setIsAdmin(    getAdminGroup().getName().equals( name ) );
                group.setDescription( rs.getString( 3 ) );
                result.add( group );
            }
            return result;
        }
        finally 
        {
            release( pc, ps, rs ); 
        }
    }
    
    @Override
    public UserList getUsersForGroup( String group, boolean attributes ) throws Exception
    {
        // Resolves the group name through the realm's element manager, then delegates to the
        // id-based form.
        int groupid = getRealm().getElementManager().getGroup( group ).getId(); 
        return getUsersForGroup( groupid, attributes );
    }
    @Override
    public UserList getUsersForGroup( int groupid, boolean attributes ) throws Exception
    {
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        ResultSet         rs = null;
        try
        {
            if ( attributes )
                 ps = pc.prepareStatement( SQL.SQL_GETGROUPUSERS_AND_ATTRIBS );
            else
                ps = pc.prepareStatement( SQL.SQL_GETGROUPUSERS );

            UserList result = new UserList();
            ps.setInt( 1, groupid );
            rs = ps.executeQuery();
            // Rows are grouped by user id as in getUsers, but here a user is added the first time
            // its id appears, in both modes; rows for one user must still be next to each other.
            int lastUser = -1;
            User user = null;
            while( rs.next() )
            {
                int currUser = rs.getInt( 1 );
                if ( currUser != lastUser )
                {
                    user = new User();
                    user.setId(      currUser );
                    user.setName(    rs.getString( 2 ) );
                    user.setCreated( rs.getLong( 3 ) );
                    user.setEnded(   rs.getLong( 4 ) );
                    user.setRealm(   getName() );
                    result.add( user );
                    lastUser = currUser;
                }
                
                // With attributes, every row's name and value go into the profile of the user last
                // started, including that user's first row.
                if ( attributes ) user.getProfile().put( rs.getString( 5 ), rs.getString( 6 ) );
            }
            return result;
        }
        finally 
        {
            release( pc, ps, rs ); 
        }
    }
    
    @Override
    public void assignUserToGroup( User addUser, String user, String group ) throws Exception
    {
        // Both names are resolved before any insert; if either is unknown, nothing is written.
        int groupid = getRealm().getElementManager().getGroup( group ).getId(); 
        int userid  = getRealm().getElementManager().getUser(  user  ).getId(); 
        assignUserToGroup( addUser, userid, groupid );
    }
    @Override
    public void assignUserToGroup( User addUser, int userid, int groupid ) throws Exception
    {
        PooledConnection  pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
             // Inserts one membership row for the user and group id pair, with no check here that
             // either exists.
             ps = pc.prepareStatement( SQL.SQL_ASSIGNUSERTOGROUP );
            ps.setInt( 1, userid );
            ps.setInt( 2, groupid );
            ps.executeUpdate();
        }
        finally 
        {
            release( pc, ps, null ); 
        }
    }
    
    /**
     * Blocks deleting the group whose name equals the admin group's name, by exact, case-sensitive
     * match.
     */
    private void checkAllowedRemoveGroup( String group ) throws BiasSecurityException
    {
        if ( group.equals( getAdminGroup().getName() ) )
            throw new BiasSecurityException( getRealm(), null, "Cannot remove " + getAdminGroup().getName() + " group" );
    }
    /**
     * Blocks only one pairing, the admin user leaving the admin group; any other user may leave
     * it, and the admin user may leave other groups.
     */
    private void checkAllowedRemoveFromGroup( User user, Group group ) throws BiasSecurityException
    {
        if ( (user.getName().equals( getAdminUser().getName() ) ) &&
             (group.getName().equals( getAdminGroup().getName() ) )    )
            throw new BiasSecurityException( getRealm(), null, "Cannot remove " + getAdminUser().getName() +
                                                                   " user from " + getAdminGroup().getName() + " group" ); 
    }
    @Override
    public void removeUserFromGroup( User addUser, String user, String group ) throws Exception
    {
        // Resolves both names first, so the id-based overload below can load them again for its
        // admin check.
        int groupid = getRealm().getElementManager().getGroup( group ).getId(); 
        int userid  = getRealm().getElementManager().getUser(  user  ).getId(); 
        removeUserFromGroup( addUser, userid, groupid );
    }
    @Override
    public void removeUserFromGroup( User addUser, int userid, int groupid ) throws Exception
    {
        PooledConnection pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            // Loading the user and group is needed so their names can be checked; an unknown id
            // fails here before anything is deleted.
            User user = getUserById( pc, userid );
            Group group = getGroupById( groupid );
            checkAllowedRemoveFromGroup( user, group );
            
            ps = pc.prepareStatement( SQL.SQL_REMOVEUSERFROMGROUP );
            ps.setInt( 1, userid );
            ps.setInt( 2, groupid );
            ps.executeUpdate();
        }
        finally 
        {
            release( pc, ps, null ); 
        }
    }
    
    /**
     * Removes every membership of the group in one statement, without loading the group or its
     * users first.
     */
    public    void             removeAllUsersFromGroup(User addUser, int groupid ) throws Exception
    {
        PooledConnection pc = getConnection();
        try
        {
            pc.execUpdate( SQL.SQL_REMOVEUSERSFROMGROUP, groupid );
        }
        finally
        {
            release( pc, null, null );
        }
    }
    
//--------------------------------------------------------- INTERNALS ---
    
    @Override
    public String getPassword( String username ) throws Exception
    {
        PooledConnection pc = super.getConnection();
        PreparedStatement ps = null;
        try
        {
            // Reads the stored password for this username in this realm.
            ps = pc.prepareStatement( SQL.SQL_GETPASSWORD );
            ps.setString( 1, username );
            ps.setString( 2, getName() );
            ResultSet rs = ps.executeQuery();
            if ( rs.next() )
                return rs.getString( 1 );
            else return RealmElementManagerImpl.BLANK;
        }
        finally 
        {
            release( pc, ps, null );
        }
    }
    
    @Override
    public void updatePassword( User addUser, String username, String oldpassword, String newpassword ) throws Exception
    {
        // A null old password is replaced by the one currently stored, so the update's
        // old-password match is always met for an existing user.
        if ( oldpassword == null )
            oldpassword = getPassword( username );
        
        PooledConnection pc = super.getConnection();
        try
        {
            // Parameters are new password, realm name, username and old password, in that order;
            // the update changes a row only when all match.
            int result = pc.execUpdate( SQL.SQL_UPDATE_PASSWORD, new String[]{ newpassword, getName(), username, oldpassword } );
            // Zero updated rows means the user, realm or old password did not match, and this is
            // reported as a credentials failure.
            if ( result == 0 ) 
                throw new BiasSecurityException( getRealm(), new User( username ),  "Supplied credentials were incorrect" );
        }
        finally 
        {
            release( pc, null, null );
        }
    }
    
    /**
     * Resource cache keyed by the decimal string of the resource id, e.g. id 42 is stored under
     * "42"; all access goes through the synchronized methods below.
     */
    private HashMap<String, Resource> res_cache = new HashMap<String, Resource>(); 
    
    /**
     * Synchronized on this instance, as are addCache and dumpCache, because HashMap itself is not
     * thread-safe.
     */
    public synchronized Resource getCache( int resid )
    {
        return res_cache.get( Integer.toString( resid ) );
    }
    
    public synchronized void     addCache( Resource value )
    {
        // A later Resource with the same id replaces the earlier entry.
        res_cache.put( Integer.toString( value.getId() ), value );
    }
    
    public synchronized void     dumpCache()
    {
        // Clears every entry, not just the one that changed; the next getResourceById for each id
        // queries the database again.
        res_cache.clear();
    }
}
