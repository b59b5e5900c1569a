/*
 * Entry point of a realm's security. After init with its name, it exposes the element manager for
 * administration, authentication for identifying users, and authorization for access checks.
 */
package bias.security;

import java.io.Serializable;

/**
 * A security realm: the users, groups and resources of one application, with the ways to
 * authenticate its users and to check their access. The realm name is the application name.
 */
public interface Realm extends Serializable
{
    /**
     * Starts the realm with the given name. Security.getRealm calls it once after construction.
     */
    public void init(String name) throws Exception;

    public String getName();

    public RealmElementManager getElementManager();

    public Authentication getAuthentication();

    public Authorization getAuthorization();
}
