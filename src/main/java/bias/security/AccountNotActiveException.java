/*
 * Security exception whose detail message is the user's name, or null when no user is given.
 */
package bias.security;

/**
 * The account of the user is not active.
 */
public class AccountNotActiveException extends BiasSecurityException
{
    private static final long serialVersionUID = 1L;

    public AccountNotActiveException(Realm realm, User user)
    {
        super(realm, user, user == null ? null : user.getName());
    }
}
