package bias.app;

import bias.security.User;

import java.io.Serializable;

/**
 * service to register and manage users within a realm
 */
public interface RegistrationService extends Serializable
{
    /**
     * register a new user
     * @param requester the account requesting the registration
     * @param login the new user's login
     * @param automatic whether registration was launched automatically (e.g. self registration) or manually (a user account registered someone else)
     * @return the id of the new user
     * @throws Exception can throw whatever it wants
     */
    int register (User requester, String login, boolean automatic) throws Exception;

    /**
     * register a new user who must activate their account using email.
     * @param requester the account requesting the registration
     * @return the newly added user's unique id
     * @throws Exception can throw whatever it wants
     */
    int registerEmailActivate (User requester) throws Exception;

    /**
     * remove user's registration details
     * @param id the user's id
     * @throws Exception can throw whatever it wants
     */
    void remove (String id) throws Exception;

    /**
     * reverse the effects of deactivate
     * @param requester the account requesting activation
     * @throws Exception can throw whatever it wants
     */
    void activate (User requester) throws Exception;

    /**
     * disable access for the user's account
     * @param account the account to deactivate
     * @throws Exception can throw whatever it wants
     */
    void deactivate (User account) throws Exception;

    /**
     * email the user with his password
     * @param login which login is the password for
     * @throws Exception can throw whatever it wants
     */
    void sendPassword (String login) throws Exception;

    /**
     * retrieve secret question
     * @param login which login is the secret question for
     * @throws Exception can throw whatever it wants
     * @return secret question for login
     */
    String getSecretQuestion (String login) throws Exception;
}
