/*
 * Carries the service name as the exception message, which getServiceName reads back, and the
 * original exception as the cause, e.g. a failed "mail" service gives getServiceName() "mail".
 */
package bias.app;

/**
 * Signals that a service of an application could not be made available. The cause is the
 * original exception, which may be null.
 */

public class ServiceUnavailableException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ServiceUnavailableException(Application app, String servicename, Throwable original)
  {
    super(servicename, original);
  }

  public String getServiceName()
  {
    return getMessage();
  }
}
