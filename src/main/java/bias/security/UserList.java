/*
 * Serializable list that keeps users twice: an ArrayList for index access and size, and a HashMap
 * from name for lookup, both updated together by add.
 */
package bias.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users in a list for ordered access and in a map by name.
 */
public class UserList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<User>        list = new ArrayList<User>();
    private Map<String, User> map  = new HashMap<String, User>();

    public UserList()
    {
    }

    public User get( int index )
    {
        return list.get( index );
    }

    /**
     * The user with that name, or null.
     */
    public User get( String name )
    {
        return map.get( name );
    }

    public int size()
    {
        return list.size();
    }

    public synchronized void add( User value )
    {
        list.add( value );
        // A second user with the same name stays in the list but replaces the first in the map, so
        // size counts both while get(name) returns the later one.
        map.put( value.getName(), value );
    }

    /**
     * Appends all users of the other list.
     */
    public synchronized void add( UserList value )
    {
        for ( int i = 0; i < value.size(); i++ )
            add( value.get( i ) );
    }
}
