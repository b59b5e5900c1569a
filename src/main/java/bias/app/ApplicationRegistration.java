/*
 * Declares creating an application with admin credentials, updating it, removing it with an admin
 * password, and looking applications up; every method may throw.
 */
package bias.app;

import java.io.Serializable;

public interface ApplicationRegistration extends Serializable
{
    public void newApplication(Application app, String adminuser, String adminpass) throws Exception;

    public void updateApplication(Application app) throws Exception;

    public void removeApplication(String name, String adminpass) throws Exception;

    public ApplicationList getApplications() throws Exception;

    public Application getApplication(String name) throws Exception;
}
