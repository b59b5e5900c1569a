package bias.app;

import bias.security.NoPermissionException;
import bias.security.Realm;
import bias.security.Resource;
import bias.security.User;

/**
 * The parent of all implementations of services.
 * <br><br>
 * For security, this class contains one valuable method of its own for allowing all services to look up security
 * details about resources, regardless of the actual className of the resource.
 */

public class ServiceImplBase
{
  private Application app;

  public ServiceImplBase()
  {
  }

  public Application getApplication()
  {
    return app;
  }

  /**
   * tells the service what its application is
   *
   * @param value the owner of this service
   */

  public final void setApplication(PlainApplication value)
  {
      // Final so subclasses cannot replace it. The cast requires value to also be an Application.
      app = (Application)value;
  }

  /**
   * called after construction of an application's services
   *
   * @throws Throwable can throw whatever it wants to if the init() fails
   */

  public void init() throws Throwable
  {
  }

  /**
   * tidies up the whole application (close all connections, associations, etc)
   */

  public void cleanup()
  {
  }

  /**
   * tidies up the service itself (database tables, directories, etc)
   */

  public void remove() throws Exception
  {
  }

  /**
   * Tests the security for the given user to read the given resource. The method uses the realm attached to this
   * service to allow access.
   * <br><br>
   * Note that inheritence is not checked at this level (i.e. some upper node may have read access).
   *
   * @param user the user to check read access for.
   * @param resource the object to check access for.
   * @throws Exception a NoPermissionException if the user does not have read access to the resource.
   */

  protected void checkReadAccess(User user, Resource resource) throws Exception
  {
    // Stays null if getRealm throws, so that NoPermissionException carries a null realm and the
    // original message.
    Realm r = null;

    try
    {
      r = app.getRealm();
    }
    catch (Exception ex)
    {
        throw new NoPermissionException(r, user, resource, ex.getMessage());
    }
    // No inherited access is consulted; only a direct read grant passes.
    if (!r.getAuthorization().hasReadAccess(user, resource))
    {
        throw new NoPermissionException(r, user, resource);
    }
  }

  /**
   * logs an error on the application's logger
   * @param ex the exception
   * @param context any extra context to include
   */

  protected void log(Exception ex, Object context)
  {
      try
      {
          app.getLogger().error(this, ex, context);
      }
      catch (Exception ex1)
      {
          // If the logger itself fails, the original exception is printed, not the logger's.
          ex.printStackTrace();
      }
  }
  /**
   * throws a ServiceUnavailableException with the given arg value
   * @param name the explanation of the ServiceUnavailableException
   * @throws ServiceUnavailableException in any case
   */

  protected void incomplete(String name) throws ServiceUnavailableException
  {
    // Always throws. The message is the concrete class name, a colon, then name.
    throw new ServiceUnavailableException(app, this.getClass().getName() + ":" + name, null);
  }

  protected void debug(String message)
  {
      // Requires setApplication to have been called first.
      app.getLogger().debug(this, message);
  }
}
