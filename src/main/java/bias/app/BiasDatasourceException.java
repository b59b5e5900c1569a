/*
 * Wraps an underlying exception with the names of the datasource and server it concerns; the
 * constructor stores all three and toString joins them into one line.
 */
package bias.app;

/**
 * Signals a problem with a datasource on a server.
 */

public class BiasDatasourceException extends Exception
{
  private Exception ex;
  private String datasource;
  private String server;

  public BiasDatasourceException(Exception original, String datasourcename, String servername)
  {
    ex = original;
    datasource = datasourcename;
    server = servername;
  }

  public Exception getOriginal()
  {
    return ex;
  }

  public String getDatasource()
  {
    return datasource;
  }

  public String getServer()
  {
    return server;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("BiasDatasourceException server: ");
    sb.append(server);
    sb.append(" data: ");
    sb.append(datasource);
    // A null original drops the message part, while a null server or datasource prints as the text
    // null.
    if (ex != null)
    {
        sb.append(" message: ");
        sb.append(ex.getMessage());
    }
    return sb.toString();
  }
}
