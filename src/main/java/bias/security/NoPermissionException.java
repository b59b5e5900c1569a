/*
 * Security exception for a denied resource. When no detail is given, the detail is
 * String.valueOf(resource), which is "null" for a null resource.
 */
package bias.security;

/**
 * The user has no permission on the resource.
 */
public class NoPermissionException extends BiasSecurityException
{
    private static final long serialVersionUID = 1L;

    public NoPermissionException(Realm realm, User user, Resource resource)
    {
        this(realm, user, resource, String.valueOf(resource));
    }

    public NoPermissionException(Realm realm, User user, Resource resource, String detail)
    {
        super(realm, user, detail);
    }
}
