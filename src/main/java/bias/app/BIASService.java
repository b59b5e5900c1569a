package bias.app;

import java.io.Serializable;

/**
 * A generic application service interface provided to link into the BIAS application registration process.
 *
 */

public interface BIASService extends Serializable
{
  /**
   * Initialisses the service for use
   * @throws Throwable if the initialisation fails (null pointer exceptions, etc.)
   */
  void init() throws Throwable;
  /**
   * Cleans up the entire service
   */
  void cleanup();
  /**
   * Reomve any traces of the service
   */
  void remove() throws Exception;
}
