/*
 * Serializable, ordered list of Resource objects backed by an ArrayList; it keeps insertion order
 * and allows the same resource twice.
 */
package bias.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of resources.
 */
public class ResourceList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Resource> list = new ArrayList<Resource>();

    public ResourceList()
    {
    }

    public Resource get( int index )
    {
        return list.get( index );
    }

    public int size()
    {
        return list.size();
    }

    public synchronized void add( Resource value )
    {
        list.add( value );
    }

    /**
     * Removes that element.
     */
    public synchronized boolean remove( Resource value )
    {
        // Drops only the first element equal to value and reports whether one was found; Resource
        // does not override equals, so a plain Resource matches only the same instance.
        return list.remove( value );
    }
}
