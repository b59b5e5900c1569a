/*
 * Serializable, ordered list of groups backed by an ArrayList. It adds lookup by name, a check for
 * the admin group, and comma-joined output of the names.
 */
package bias.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of groups.
 */
public class GroupList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Group> list = new ArrayList<Group>();

    public GroupList()
    {
    }

    public Group get( int index )
    {
        return list.get( index );
    }

    /**
     * The first group with that name, or null.
     */
    public Group get( String name )
    {
        for ( Group group : list )
        {
            // A null name never matches; with duplicate names, the earliest group in the list
            // wins.
            if ( name != null && name.equals( group.getName() ) )
                return group;
        }
        return null;
    }

    public int size()
    {
        return list.size();
    }

    public synchronized void add( Group value )
    {
        list.add( value );
    }

    /**
     * Appends all groups of the other list.
     */
    public synchronized void add( GroupList value )
    {
        // Appends through add(Group), one group at a time, in the other list's order.
        for ( int i = 0; i < value.size(); i++ )
            add( value.get( i ) );
    }

    /**
     * True if any group is the admin group.
     */
    public boolean hasAdmin()
    {
        for ( Group group : list )
        {
            if ( group.isAdmin() )
                return true;
        }
        // An empty list has no admin group.
        return false;
    }

    /**
     * The group names separated by commas.
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        for ( int i = 0; i < list.size(); i++ )
        {
            // A comma goes before every name but the first, for example "admin,editors". An empty
            // list gives "", and a null name prints as "null".
            if ( i > 0 )
                result.append( ',' );
            result.append( list.get( i ).getName() );
        }
        return result.toString();
    }
}
