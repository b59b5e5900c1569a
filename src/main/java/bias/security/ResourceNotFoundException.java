/*
 * Both constructors pass the realm and null to BiasSecurityException, with the name, or the id
 * turned into text by Integer.toString, as the third argument.
 */
package bias.security;

/**
 * No resource of that name or id exists in the realm. The message is the name or the id.
 */
public class ResourceNotFoundException extends BiasSecurityException
{
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(Realm realm, String name)
    {
        super(realm, null, name);
    }

    public ResourceNotFoundException(Realm realm, int id)
    {
        super(realm, null, Integer.toString(id));
    }
}
