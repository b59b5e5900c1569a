/*
 * Administrative contract for a realm. It creates, looks up, lists and deletes users, groups and
 * resources, and manages group memberships and passwords. Methods that change data take the acting
 * user as their first argument. Most entities can be addressed either by name or by numeric id
 * through paired overloads, and the add methods return an int.
 */
package bias.security;

import java.io.Serializable;
import java.util.Map;

/**
 * Administration of the users, groups, resources and memberships of a realm. The User arguments
 * named addUser or caller are the users making the change.
 */
public interface RealmElementManager extends Serializable
{
    /**
     * Returns the realm's admin user; getAdminGroup below returns its admin group.
     */
    public User getAdminUser() throws Exception;

    public Group getAdminGroup() throws Exception;

//------------------------------------------------------------------ USERS ---
    /**
     * Adds the user with the password, sets its id and returns it.
     */
    public int addUser(User addUser, User value, String password) throws Exception;

    /**
     * Same as the three-argument addUser, but the creation time is supplied as a long.
     */
    public int addUser(User addUser, User value, String password, long created) throws Exception;

    /**
     * The user without its attributes.
     */
    public User getUser(String name) throws Exception;

    /**
     * Looks the user up by numeric id instead of by name.
     */
    public User getUserById(int id) throws Exception;

    /**
     * Fills the profile of the user.
     */
    public void getUserAttributes(User user) throws Exception;

    /**
     * Replaces all attributes of the user.
     */
    public void updateUserAttributes(User addUser, int userid, Map<String,String> attr) throws Exception;

    /**
     * attributes chooses whether each user's profile is filled, as getUserAttributes does for a
     * single user.
     */
    public UserList getUsers(boolean attributes) throws Exception;

    /**
     * caller is the user performing the deletion; the user to delete is given by name.
     */
    public void deleteUser(User caller, String name) throws Exception;

//--------------------------------------------------------------- GROUPS ---
    public int addGroup(User addUser, Group value) throws Exception;

    /**
     * Looks a group up by name; getGroupById below looks it up by numeric id.
     */
    public Group getGroup(String name) throws Exception;

    public Group getGroupById(int id) throws Exception;

    public GroupList getGroups() throws Exception;

    /**
     * Deletes a group addressed by name; the next overload addresses it by id.
     */
    public void deleteGroup(User addUser, String name) throws Exception;

    public void deleteGroup(User addUser, int groupid) throws Exception;

//------------------------------------------------------------ RESOURCES ---
    public int addResource(User addUser, Resource value) throws Exception;

    /**
     * Looks a resource up by name; getResourceById looks it up by numeric id.
     */
    public Resource getResource(String name) throws Exception;

    public Resource getResourceById(int id) throws Exception;

    public ResourceList getResources() throws Exception;

    /**
     * Deletes a resource addressed by name; the next overload addresses it by id.
     */
    public void deleteResource(User addUser, String resname) throws Exception;

    public void deleteResource(User addUser, int id) throws Exception;

//---------------------------------------------------------- MEMBERSHIPS ---
    public GroupList getGroupsForUser(String username) throws Exception;

    /**
     * Lists the members of a group given by name, with profiles filled when attributes is true;
     * the next overload takes the group id.
     */
    public UserList getUsersForGroup(String group, boolean attributes) throws Exception;

    public UserList getUsersForGroup(int groupid, boolean attributes) throws Exception;

    /**
     * Adds the named user to the named group; the next overload takes numeric ids for both.
     */
    public void assignUserToGroup(User addUser, String user, String group) throws Exception;

    public void assignUserToGroup(User addUser, int userid, int groupid) throws Exception;

    /**
     * Removes the named user from the named group; the next overload takes numeric ids for both.
     */
    public void removeUserFromGroup(User addUser, String user, String group) throws Exception;

    public void removeUserFromGroup(User addUser, int userid, int groupid) throws Exception;

//------------------------------------------------------------ PASSWORDS ---
    public String getPassword(String username) throws Exception;

    /**
     * A null oldpassword stands for the current password.
     */
    public void updatePassword(User addUser, String username, String oldpassword, String newpassword) throws Exception;
}
