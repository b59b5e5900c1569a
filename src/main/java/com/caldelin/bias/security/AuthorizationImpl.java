/*
 * Answers read and write permission questions for users and groups against a database, and records
 * and lists group grants. Every check turns its resources into ids and passes them to
 * hasUserAccess or hasGroupAccess. Those open one pooled connection, prepare one statement and run
 * it once per id, filling a boolean array in input order. Resources the realm's element manager
 * does not know count as allowed, while a null user or group is refused for known resources. The
 * realm and the connection handling come from the shared base, set through init in the
 * constructor.
 */
package com.caldelin.bias.security;

import bias.security.Authorization;
import bias.security.Group;
import bias.security.GroupList;
import bias.security.Realm;
import bias.security.Resource;
import bias.security.ResourceList;
import bias.security.ResourceNotFoundException;
import bias.security.User;

import com.caldelin.bias.impl.SQL;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AuthorizationImpl extends SecurityRealmImplBase implements Authorization
{
	/**
	 * Stores the realm and database alias; every lookup and query below depends on both, so
	 * nothing here works until this has run.
	 */
	public AuthorizationImpl(Realm realm, String dbalias)
	{
        init(realm, dbalias);
	}
	
    /**
     * Maps a name to its id through the realm's element manager, returning 0 when the manager
     * throws ResourceNotFoundException; callers treat 0 as the unknown marker.
     */
    private int getResourceId(String resourceName) throws Exception
            {
            try
            {
                return getRealm().getElementManager().getResource(resourceName).getId();
                }
            catch (ResourceNotFoundException ex)
            {
                return 0;
            }
            }

    /**
     * Id 0 is rejected without a lookup, so both toArray's placeholder for null entries and
     * getResourceId's unknown marker read as absent; otherwise a resource exists when the lookup
     * neither throws nor returns null.
     */
    protected boolean exists(int resourceId) throws Exception
            {
            if (resourceId == 0)
                return false;
            try
            {
                return getRealm().getElementManager().getResourceById(resourceId) != null;
                }
            catch (ResourceNotFoundException ex)
            {
                return false;
                }
            }

	public boolean hasReadAccess(User user, String resource) throws Exception
	{
        //check if resource exists
        int resid = getResourceId(resource);
        
        // An unknown name grants read access outright; for a known name the existence check is
        // turned off because the lookup just proved it.
        if (resid == 0) return true;
		return hasUserAccess(user, new int[] {resid}, true, false)[0];
	}

	public boolean hasReadAccess(User user, Resource resource) throws Exception
	{
		// With checkexists true, an id the element manager cannot find reports true rather than
		// reaching the query.
		return hasUserAccess(user, new int[] {resource.getId()}, true, true)[0];
	}
	
	public boolean[] hasReadAccess(User user, Resource[] resources) throws Exception
	{
	    // Null entries become id 0, which the existence check turns into true at that position of
	    // the result.
	    int[] resourceIds = toArray(resources);
	    
		return hasUserAccess(user, resourceIds, true, true);
	}

	public boolean hasWriteAccess(User user, String resource) throws Exception
	{
        //check if resource exists
        int resid = getResourceId(resource);
        
        // Same unknown-grants rule as the read check, but this path asks hasUserAccess to recheck
        // existence by id.
        if (resid == 0) return true;
		return hasUserAccess(user, new int[] {resid}, false, true)[0];
	}

	public boolean hasWriteAccess(User user, Resource resource) throws Exception
	{
		return hasUserAccess(user, new int[] {resource.getId()}, false, true)[0];
	}
	
	public boolean[] hasWriteAccess(User user, Resource[] resources) throws Exception
	{
	    int[] resourceIds = toArray(resources);
	    
		return hasUserAccess(user, resourceIds, false, true);
	}

	public boolean hasReadAccess(Group group, Resource resource) throws Exception
	{
		return hasGroupAccess(group, new int[] {resource.getId()}, true, true)[0];
	}
	
	public boolean[] hasReadAccess(Group group, Resource[] resources) throws Exception
	{
	    int[] resourceIds = toArray(resources);
	    
		return hasGroupAccess(group, resourceIds, true, true);
	}

	public boolean hasWriteAccess(Group group, Resource resource) throws Exception
	{
		return hasGroupAccess(group, new int[] {resource.getId()}, false, true)[0];
	}
	
	public boolean[] hasWriteAccess(Group group, Resource[] resources) throws Exception
	{
	    int[] resourceIds = toArray(resources);
	    
		return hasGroupAccess(group, resourceIds, false, true);
	}
	
	/**
	 * Checks the list of resources against known resources.  If we don't know
	 * about it we default to returning true.
	 */
	protected boolean[] hasUserAccess(User user, int[] resourceid, boolean readOrWrite, boolean checkexists) throws Exception
	{
		// Entries start false, so a position stays false when the query returns no row or any step
		// for that id throws.
		boolean[] results = new boolean[resourceid.length]; 
		
		// One connection is held across the whole loop and released once in the finally block.
		PooledConnection conn = this.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			// The same prepared statement serves every id; its parameters are simply overwritten
			// on each pass.
			ps = conn.prepareStatement(SQL.SQL_RES_USER_ACCESS);
			
			for (int i = 0; i < resourceid.length; i++)
    		{			
    			// Any exception for one id, from the existence lookup or the query, is swallowed
    			// here, so the remaining ids are still checked and that entry keeps its current
    			// value.
    			try {
 				
					//if we don't know about this resource then let them have it
	                if (checkexists && !exists(resourceid[i]))
	                    results[i] = true;
	                else
	                {
	                    // A null user is refused for any resource that exists or was not checked
	                    // for existence.
	                    if (user == null)
	                    {
	                        results[i] = false;
	                    }
	                    else
	    					try
	    					{
	    						// Parameters are user id then resource id; the group query takes
	    						// them in the opposite order.
	    						ps.setInt(1, user.getId());
	    						ps.setInt(2, resourceid[i]);
	    						
	    						rs = ps.executeQuery();
	    						
	    						// readOrWrite true reads column 1 and false reads column 2, and
	    						// any value above zero grants; a row of (1, 0) gives read true and
	    						// write false.
	    						if (rs.next())
	    							results[i] = (rs.getInt(readOrWrite ? 1 : 2) > 0); 
	    					}
							finally
							{
								rs.close();
							}
	    			}
				}
				catch (Exception ex)
    			{
				}
		    	
    		}
    	}
		finally
		{
			// No result set is passed because each one is closed in its own finally inside the
			// loop.
			release(conn, ps, null);
		}
	
		return results;
	}
	
	/**
	 * Checks the list of resources against known resources.  If we don't know
	 * about it we default to returning true.
	 */
	private boolean[] hasGroupAccess(Group group, int[] resourceid, boolean readOrWrite, boolean checkexists) throws Exception
	{
		boolean[] results = new boolean[resourceid.length];
		
		PooledConnection conn = this.getConnection();
        PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
		    // The read or write query is picked once, so its answer is always in column 1.
		    ps = conn.prepareStatement(readOrWrite ? SQL.SQL_GROUP_READ_PERMISSION : SQL.SQL_GROUP_WRITE_PERMISSION);
			for (int i = 0; i < resourceid.length; i++)
	    	{
	    		try
    			{				
					//if we don't know about this resource then let them have it
	                if (checkexists && !exists(resourceid[i]))
	                    results[i] = true;
	                else 
	                {
	                    // A null group is refused for any resource that exists or was not checked
	                    // for existence.
	                    if (group == null)
	                    {
	                        results[i] = false;
	                    }
	                    else
	    					try
	    					{
	    						// Resource id first, then group id, matching the order of the
	    						// group permission queries.
	    						ps.setInt(1, resourceid[i]);
	    						ps.setInt(2, group.getId());
	    						
	    						rs = ps.executeQuery();
	    						
	    						if (rs.next())
	    							results[i] = (rs.getInt(1) > 0);
	    					}
							finally
							{
								rs.close();
							}
	    			}
	    		}
	    		catch (Exception ex)
	    		{
	    		}
	    	}
		}
		finally
		{
		   release(conn, ps, null);
		}
	
		return results;
	}
	
	/**
     * Removes from the given list all resources the group has no read access to
     * and returns those removed resources.
     */
    public ResourceList filterRead(Group group, ResourceList resources) throws Exception
    {
        // Denied resources are collected first and removed in a second pass, so the list is not
        // shrunk while it is being indexed; for [A, B, C] with B denied, [B] is returned and the
        // input becomes [A, C].
        ResourceList result = new ResourceList();
        
        for (int i = 0; i < resources.size(); i++)
        {
            Resource res = resources.get(i);
            // Each check goes through hasGroupAccess and so takes and releases its own connection.
            if (!hasReadAccess(group, res))
            {
                result.add(res);
            }
        }
        
        //remove resources from list
        for (int i = 0; i < result.size(); i++)
            resources.remove(result.get(i));
        
        return result;
    }
    
    /**
     * Inserts the resource–group link with its own connection, released even when the insert
     * throws.
     */
    private void registerResourceGroup(int resid, int groupid) throws Exception
    {
        PooledConnection pc = this.getConnection();
        PreparedStatement ps = null;
        try
        {
            ps = pc.prepareStatement(SQL.SQL_ASSIGNRESOURCETOGROUP);
            ps.setInt(1, resid);
            ps.setInt(2, groupid);
            ps.executeUpdate();
        }
        finally
        {
            release(pc, ps, null);   
        }
    }
    
    public void assignPermission(User addUser, Resource resource, Group group, boolean readwrite, boolean grantdeny) throws Exception
    {
        assignPermission(addUser, resource.getId(), group.getId(), readwrite, grantdeny);
    }
    
    /**
     * Registers the resource–group link, then sets the chosen flag; since a failed registration is
     * swallowed, the update still runs for a pair that is already linked.
     */
    public void assignPermission(User addUser, int resource, int group, boolean readwrite, boolean grantdeny) throws Exception
    {
        //register resource in database
        try
        {
            registerResourceGroup(resource, group);
        }
        catch (Exception ex)
        {
            //registration failures are ignored
        }
        
        // readwrite true updates the read permission and false the write permission.
        String sql = readwrite ? SQL.SQL_UPDATE_READ_PERMISSION : SQL.SQL_UPDATE_WRITE_PERMISSION;
        
        PooledConnection pc = this.getConnection();
        PreparedStatement ps = null;
        try
        {
            ps = pc.prepareStatement(sql);
            // The grant is stored as 1 or 0, the same encoding the listing methods below bind as
            // their access parameter.
            ps.setInt(1, grantdeny ? 1 : 0);
            ps.setInt(2, resource);
            ps.setInt(3, group);
            ps.executeUpdate();
        }
        finally
        {
            release(pc, ps, null);   
        }
    }
    
	public GroupList getGroupsForResource(int resourceid, boolean readwrite, boolean access) throws Exception
	{
	    // readwrite picks the read or write listing, and access is bound as 1 or 0 so the query
	    // can select granted or denied groups.
	    String sql = readwrite ? SQL.SQL_GETGROUPS_FORRESOURCE_READ : SQL.SQL_GETGROUPS_FORRESOURCE_WRITE;
	    
        GroupList result = new GroupList();
        PooledConnection pc = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
        	ps = pc.prepareStatement(sql);
            ps.setInt(1, resourceid);
            ps.setInt(2, access ? 1 : 0);
            rs = ps.executeQuery();
            
            while (rs.next())
            {
                Group group = new Group();
                group.setId(rs.getInt(1));
                group.setName(rs.getString(2));
                group.setDescription(rs.getString(3));
                // Rows carry only id, name and description, so the realm name is filled in from
                // this component.
                group.setRealm(getName());
                result.add(group);
            }
            
            // Returning inside try still runs the finally, so connection, statement and result set
            // are released on every path.
            return result;
        }
        finally
        {
            release(pc, ps, rs);
        }
	}

	public ResourceList getResourcesForGroup(int groupid, boolean readwrite, boolean access) throws Exception
	{
        // Mirror of getGroupsForResource keyed by group id, returning resources from the first
        // three columns.
        String sql = readwrite ? SQL.SQL_GETRESOURCES_FORGROUP_READ : SQL.SQL_GETRESOURCES_FORGROUP_WRITE;
        
        PooledConnection pc = getConnection();
        PreparedStatement ps = null; 
        ResultSet rs = null;
        ResourceList result = new ResourceList();
        try
        {
            ps = pc.prepareStatement(sql);
            ps.setInt(1, groupid);
            ps.setInt(2, access ? 1 : 0);
            rs = ps.executeQuery();
            
            while (rs.next())
            {
                Resource resource = new Resource();
                resource.setId(rs.getInt(1));
                resource.setName(rs.getString(2));
                resource.setDescription(rs.getString(3));
                result.add(resource);
            }
            
            return result;
        }
        finally
        {
            release(pc, ps, rs);
        }
	}

	/**
	 * Keeps each id at the same index as its resource; null entries are left at the array's
	 * default 0.
	 */
	private int[] toArray(Resource[] resources)
	{
		int[] resourceIds = new int[resources.length];
	    
		for (int i = 0; i < resources.length; i++)
		{
			if (resources[i] != null)
				resourceIds[i] = resources[i].getId();
		}
		
		return resourceIds;
	}

	
	private static final long serialVersionUID = -2249559185418986646L;

}
