/*
 * Runs returning-officer sessions on top of the security realm. A session is a realm resource
 * named "_ro_" plus a name of at most seven characters, paired with the groups "_roin_" and
 * "_roout_" plus that name. Methods given a session id drop the four-character prefix with
 * substring(4) and look both groups up by name. Making a return moves a user from the in group to
 * the out group, and resetting moves them back. Whether a user has returned is judged by read
 * access to the session resource.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.returningofficer.ReturnableSessionStatistics;
import bias.app.returningofficer.ReturningOfficerService;
import bias.security.Group;
import bias.security.RealmElementManager;
import bias.security.Resource;
import bias.security.ResourceList;
import bias.security.User;
import bias.security.UserList;

import java.util.Date;

public class ReturningOfficerImpl extends ServiceImplBase implements ReturningOfficerService {

	private static final long serialVersionUID = 1L;

	@Override
	public ResourceList getSessions() throws Exception {
		RealmElementManager rem = getApplication().getRealm().getElementManager();
		ResourceList resources = rem.getResources();
		ResourceList sessions = new ResourceList();
		for(int i = 0; i < resources.size(); i++) {
			Resource resource = resources.get(i);
			// Every realm resource is scanned, and the names returned keep their prefix.
			if(resource.getName().startsWith("_ro_")) {
				sessions.add(resource);
			}
		}
		return sessions;
	}

	
	@Override
	public ResourceList getSessions(int userid) throws Exception {
		RealmElementManager rem = getApplication().getRealm().getElementManager();
		User user = rem.getUserById(userid);
		ResourceList resources = getSessions();
		ResourceList sessions = new ResourceList();
		for(int i = 0; i < resources.size(); i++) {
			Resource resource = resources.get(i);
			// Keeps the prefixed sessions the user can read; the user is fetched once, before the
			// loop.
			if(getApplication().getRealm().getAuthorization()
					.hasReadAccess(user, resource) &&
					resource.getName().startsWith("_ro_")) {
				sessions.add(resource);
			}
		}
		return sessions;
	}

	@Override
	public Resource getSession(String name) throws Exception {
		// The resource is renamed to the plain name, so getSession("vote1") finds "_ro_vote1" and
		// returns it as "vote1". getSession(int) returns the stored name with its prefix.
		Resource session = getApplication().getRealm().getElementManager().getResource("_ro_" + name);
		session.setName(name);
		return session;
	}
	
	@Override
	public Resource getSession(int sessionid) throws Exception {
		return getApplication().getRealm().getElementManager().getResourceById(sessionid);
	}

	@Override
	public int newSession(Resource session, Date openDate, Date closeDate) throws Exception {
		RealmElementManager rem = getApplication().getRealm()
									.getElementManager();
		String name = session.getName();
		// The limit applies before prefixing: "council" (7) becomes "_ro_council", while
		// "council1" (8) is rejected before anything is written. The caller's session object is
		// renamed in place.
		if (name.length() > 7) {
			throw new Exception("Returning Officer name is too long,\n can at most be seven characters");
		}
		//create a resource in the realm resources table
		session.setName("_ro_" + name); // "_ro_" stands for returning officer
		int sessionid = rem.addResource(null, session); // open and close dates are not stored
		Group ingr = new Group();
		ingr.setName("_roin_" + name); // "_roin_" stands for returning officer in
		ingr.setDescription(name + " remianing users");
		Group outgr = new Group();
		outgr.setName("_roout_" + name); // "_roout_" stands for returning officer out
		outgr.setDescription(name + " returned users");
		
		// Only the in group's id is kept; the out group gets no permission on the session here.
		int inid = rem.addGroup(null, ingr);
		rem.addGroup(null, outgr);

		// Two permissions are assigned on the session to the in group, differing only in the
		// fourth argument.
		getApplication().getRealm().getAuthorization().assignPermission(null,
				sessionid, inid, true, true);
		getApplication().getRealm().getAuthorization().assignPermission(null,
				sessionid, inid, false, true);
		return sessionid;
	}

	@Override
	public void deleteSession(int sessionid) throws Exception {
		RealmElementManager rem = getApplication().getRealm()
									.getElementManager();
		Resource session = rem.getResourceById(sessionid);
		String name = session.getName();
		// substring(4) strips "_ro_": "_ro_vote1" gives "_roin_vote1" and "_roout_vote1". Both
		// groups are deleted before the resource.
		int inid = rem.getGroup("_roin_" + name.substring(4)).getId();
		int outid = rem.getGroup("_roout_" + name.substring(4)).getId();
		rem.deleteGroup(null, inid);
		rem.deleteGroup(null, outid);
		rem.deleteResource(null, sessionid);
	}

	@Override
	public void makeReturn(int sessionid, int userid) throws Exception {
		RealmElementManager rem = getApplication().getRealm()
									.getElementManager();
		Resource session = rem.getResourceById(sessionid);
		int inid = rem.getGroup("_roin_" + session.getName().substring(4)).getId();
		int outid = rem.getGroup("_roout_" + session.getName().substring(4)).getId();
		//remove user from the in group
		rem.removeUserFromGroup(null, userid, inid);
		//add user to the out group
		rem.assignUserToGroup(null, userid, outid);
	}

	@Override
	public void resetReturn(int sessionid, int userid) throws Exception {
		RealmElementManager rem = getApplication().getRealm()
									.getElementManager();
		Resource session = rem.getResourceById(sessionid);
		int inid = rem.getGroup("_roin_" + session.getName().substring(4)).getId();
		int outid = rem.getGroup("_roout_" + session.getName().substring(4)).getId();
		//remove user from the out group
		rem.removeUserFromGroup(null, userid, outid);
		//add user to the in group
		rem.assignUserToGroup(null, userid, inid);
	}

	@Override
	public boolean hasReturned(int sessionid, int userid) throws Exception {
		RealmElementManager rem = getApplication().getRealm().getElementManager();
		User user = rem.getUserById(userid);
		Resource session = rem.getResourceById(sessionid);
		// True exactly when the user lacks read access, so a user who never had access also reads
		// as returned.
		return !getApplication().getRealm().getAuthorization()
				.hasReadAccess(user, session);
	}
	
	@Override
	public ReturnableSessionStatistics getStatistics(int sessionid) throws Exception {
		RealmElementManager rem = getApplication().getRealm().getElementManager();
		ReturnableSessionStatistics rss = new ReturnableSessionStatistics();
		Resource session = rem.getResourceById(sessionid);
		int ingrid = rem.getGroup("_roin_" + session.getName().substring(4)).getId();
		// Both counts are read by looking up each group by the session's plain name.
		rss.setRemainingUsers(rem.getUsersForGroup(ingrid, false)); 
		int outgrid = rem.getGroup("_roout_" + session.getName().substring(4)).getId();
		rss.setReturnedUsers(rem.getUsersForGroup(outgrid, false));
		return rss;
	}

	@Override
	public void addUsers(UserList users, int sessionid) throws Exception {
		RealmElementManager rem = getApplication().getRealm()
									.getElementManager();
		Resource session = rem.getResourceById(sessionid);
		int groupid = rem.getGroup("_roin_" + session.getName().substring(4)).getId();
		//assign users to the in group
		for(int i = 0; i < users.size(); i++) {
			rem.assignUserToGroup(null, users.get(i).getId(), groupid);
		}
	}

}
