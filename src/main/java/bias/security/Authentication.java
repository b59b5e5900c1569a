package bias.security;

import java.io.Serializable;

/**
 * Identifies the users of a realm.
 */
public interface Authentication extends Serializable
{
    /**
     * Looks the user up by name, without a password.
     */
    public User authenticate(String name) throws Exception;

    /**
     * Validates the name and password and returns the user.
     */
    public User authenticate(String name, String password) throws Exception;

    /**
     * Finds the user by a principle ("id", "name" or a profile attribute) and its value.
     */
    public User authenticateBy(String principle, String value) throws Exception;
}
