/*
 * Access-check contract of a realm. Resources are addressed by name, by Resource object or by
 * numeric id. Permissions are granted or denied per group, with separate read and write flags, and
 * each change records the user making it.
 */
package bias.security;

import java.io.Serializable;

/**
 * Access control on the resources of a realm. A resource the realm does not know grants access.
 */
public interface Authorization extends Serializable
{
    public boolean hasReadAccess(User user, String resource) throws Exception;

    public boolean hasWriteAccess(User user, String resource) throws Exception;

    public boolean hasReadAccess(User user, Resource resource) throws Exception;

    public boolean hasWriteAccess(User user, Resource resource) throws Exception;

    /**
     * Removes from the list the resources the group cannot read, and returns those removed.
     */
    public ResourceList filterRead(Group group, ResourceList resources) throws Exception;

    /**
     * Grants or denies read (readwrite true) or write (readwrite false) access on the resource to
     * the group.
     */
    public void assignPermission(User addUser, Resource resource, Group group, boolean readwrite, boolean grantdeny) throws Exception;

    /**
     * Id-based form of the method above. The flags keep their meaning: a true readwrite selects
     * read access, not write, and grantdeny chooses between grant and deny.
     */
    public void assignPermission(User addUser, int resource, int group, boolean readwrite, boolean grantdeny) throws Exception;

    /**
     * The groups with (access true) or without read (readwrite true) or write access on the resource.
     */
    public GroupList getGroupsForResource(int resourceid, boolean readwrite, boolean access) throws Exception;
}
