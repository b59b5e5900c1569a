/*
 * Serializable bean for a realm group, holding an id, name, description, realm name and admin
 * flag. GroupList looks groups up by name and tests the admin flag, and toString yields only the
 * name.
 */
package bias.security;

import java.io.Serializable;

/**
 * A group of a realm (groups row). Equality is identity.
 */
public class Group implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int     id;
    private String  name;
    private String  description;
    private String  realm;
    private boolean isAdmin;

    public Group()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId( int value )
    {
        id = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String value )
    {
        name = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String value )
    {
        description = value;
    }

    public void setRealm( String value )
    {
        realm = value;
    }

    /**
     * True for the admin group of the realm.
     */
    public boolean isAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin( boolean value )
    {
        isAdmin = value;
    }

    /**
     * Returns the name as it is, so a group without a name appears as "null" when concatenated
     * into a string.
     */
    public String toString()
    {
        return name;
    }
}
