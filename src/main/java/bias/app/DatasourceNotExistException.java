package bias.app;

/**
 * Signals that the named datasource does not exist.
 */

public class DatasourceNotExistException extends BiasDatasourceException
{
  public DatasourceNotExistException(String datasource)
  {
    // The placeholder has no message, so toString shows " message: null". The server is always
    // null.
    super(new Exception(), datasource, null);
  }
}
