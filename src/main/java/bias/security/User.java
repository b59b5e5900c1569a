/*
 * Serializable holder for one realm user: the users row fields, a profile map of named attributes,
 * and a group list. Both collections are created with the object and never replaced, so callers
 * fill them through getProfile and getGroups. The email, name, phone and role setters write fixed
 * keys into that same map.
 */
package bias.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user of a realm: the users row (id, name, start and end time, realm), the attributes of the
 * user as a profile map, and the groups filled in at logon.
 */
public class User implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int                 id;
    private String              name;
    private String              realm;
    private long                created;
    private long                ended;
    private Map<String,String>  profile = new HashMap<String,String>();
    private GroupList           groups  = new GroupList();

    public User()
    {
    }

    public User( String name )
    {
        this.name = name;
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

    /**
     * The name of the realm, which is the name of the application.
     */
    public String getRealm()
    {
        return realm;
    }

    public void setRealm( String value )
    {
        realm = value;
    }

    /**
     * Start time in ms (users.userstart).
     */
    public long getCreated()
    {
        return created;
    }

    public void setCreated( long value )
    {
        created = value;
    }

    /**
     * End time in ms (users.userend): 0 never ended, -1 re-activated, above 0 deactivated at.
     */
    public long getEnded()
    {
        return ended;
    }

    public void setEnded( long value )
    {
        ended = value;
    }

    /**
     * Active when started and not ended, as RegistrationService reads it.
     */
    public boolean isActive()
    {
        // Traced: a new User has created 0 and ended 0 and is active; ended -1 is active again;
        // ended 5000 is inactive; a negative created is inactive whatever ended holds.
        return created >= 0 && ended <= 0;
    }

    /**
     * The user attributes (userattrib), by attribute name. Never null.
     */
    public Map<String,String> getProfile()
    {
        return profile;
    }

    /**
     * The groups of the user, filled at logon. Never null.
     */
    public GroupList getGroups()
    {
        return groups;
    }

    /**
     * The profile attribute "email".
     */
    public String getEmail()
    {
        return profile.get( "email" );
    }

    public void setEmail( String value )
    {
        // A null value is stored as a null mapping and does not remove the key, since HashMap
        // accepts null values; the other profile setters behave the same way.
        profile.put( "email", value );
    }

    /**
     * Sets the profile attributes "firstname" and "lastname".
     */
    public void setFirstLastName( String first, String last )
    {
        // Both keys are written even when one argument is null.
        profile.put( "firstname", first );
        profile.put( "lastname",  last );
    }

    /**
     * The profile attribute "phone".
     */
    public void setPhone( String value )
    {
        profile.put( "phone", value );
    }

    /**
     * The role is kept as the profile attribute "title".
     */
    public void setRole( String value )
    {
        // setRole and a profile attribute named title share one key, so each overwrites the other.
        profile.put( "title", value );
    }

    public String toString()
    {
        return name;
    }
}
