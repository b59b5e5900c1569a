package bias.app;

import java.io.Serializable;
import java.util.Map;

/**
* Interface to permissions.
*/
public interface ApplicationPermissions extends Serializable
{
    /**
     * Application.init calls setApplication before init on the implementation.
     */
    public void setApplication(PlainApplication rl);

    public void init() throws Throwable;

    /**
    * This method controls access to the content of the different repositories as well
    * as to some operations that are of a sensitive nature.
    * @param user The user to check for.
    * @param name The name to check.
    * @param action The action to check.
    */
    public void check(String user, String name, String action) throws Exception;

    /**
    * This method controls access to the content of the different repositories as well
    * as to some operations that are of a sensitive nature.
    * @param name The name of the user (as a string) to check.
    * @param params The parameters to perform the check.
    */
    public void check(String name, Map params) throws Exception;
}
