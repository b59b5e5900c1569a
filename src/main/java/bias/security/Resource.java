/*
 * Serializable bean for one realm resource: an int id plus a name and description, which stay 0 or
 * null until set. getResourcename and toString both call getName, so a subclass that overrides
 * getName changes both, while one that overrides only getResourcename changes just the stored
 * name.
 */
package bias.security;

import java.io.Serializable;

/**
 * A protected resource of a realm (resources row). Subclasses such as chat rooms and content
 * topics supply their own values.
 */
public class Resource implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int    id;
    private String name;
    private String description;

    public Resource()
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

    /**
     * The name under which the resource is stored (res_name). For a plain resource, its name.
     */
    public String getResourcename()
    {
        return getName();
    }

    public String toString()
    {
        return getName();
    }
}
