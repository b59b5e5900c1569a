package bias.app;

import bias.security.User;

import java.io.OutputStream;
import java.util.Properties;

/**
 * A format that application data can be exported to.
 */


public interface ExportFormat
{
  /**
   * Exports the entire system to a particular format that is defined by the implementing class.
   *
   * @param app the host application that contains the realms and data that has been used.
   * @param requester a valid BIAS user (usually ADMIN).
   * @param log a properties file with matching taskid and status
   * @param destination the output stream to write the consequent data to.
   */

  void export(Application app, User requester, Properties log, OutputStream destination) throws Exception;

}
