/*
 * Base of the realm security exceptions. Extending GeneralSecurityException makes it a checked
 * exception. It keeps the realm and the user involved for handlers, while each subclass chooses
 * the detail text.
 */
package bias.security;

import java.security.GeneralSecurityException;

/**
 * A security failure in a realm, for a user. Realm and user may be null. The message is the detail.
 */
public class BiasSecurityException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    private Realm realm;
    private User  user;

    public BiasSecurityException(Realm realm, User user, String detail)
    {
        super(detail);
        this.realm = realm;
        this.user  = user;
    }

    public Realm getRealm()
    {
        return realm;
    }

    public User getUser()
    {
        return user;
    }
}
