package bias.app;

import bias.security.User;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 *
 * This class manages which formats may be exported to. Unless overridden by configuration,
 * the known export types are hard coded into this factory.
 */


public class ExportManager
{

 /**
  * required internally so we know what the host application is.
  *
  * @param app the application exports are performed on
  */
 private Application application;
 /**
  * Must be set before exporting, because exporters receive this value.
  */
 public void setApplication (Application app)
 {
     application = app;
 }

 /**
  * initialises the manager; does nothing.
  *
  * @throws java.lang.Exception if some sort of runtime exception happens.
  */
 public void init () throws Exception
 {
 }

 /**
  * shortcut export method which requires the defining of the file to be exported to directly
  *
  * @param key see {@link #lookupClassname}
  * @param requester a valid BIAS user (usually ADMIN).
  * @param log a properties file with matching taskid and status
  * @param destination the name of the file to write to.
  * @throws Exception if the requested exporter cannot be found
  */

  public void export(String key, User requester, Properties log, String destination) throws Exception
  {
    BIASConfiguration.getProperty(key);
    // The file is created or truncated before the key is looked up, so an unknown key leaves an
    // empty file.
    OutputStream os = new FileOutputStream(destination);
    try
    {
      export(key, requester, log, os);
    }
    finally
    {
      // Closed even when the export throws.
      os.close();
    }
  }

 /**
  * perform an export based on the handler and format type that is requested via lookup against the bias.ini configuration file.
  *
  * @param key the format key, optionally mapped to a handler class name in the bias.ini
  * @param requester a valid BIAS user (usually ADMIN).
  * @param log a properties file with matching taskid and status
  * @param destination the output stream to write the consequent data to.
  * @throws Exception if the key does not exist (usually) or if the result of the key translated classname cannot be instantiated or if the {@link ExportFormat#export(Application, User, Properties, OutputStream) ExportFormat.export} method throws itself.
  */

  public void export(String key, User requester, Properties log, OutputStream destination) throws Exception
  {
    String handler = lookupClassname(key);
    // A new handler instance for every export.
    ExportFormat ef = (ExportFormat) Class.forName(handler).newInstance();
    ef.export(application, requester, log, destination);
  }

  /**
   * lookup for extensibility. Also creates those implicit formats
   * if they are not overridden by configuration to some other format.
   * @param key the format key
   * @return the classname
   */
  private String lookupClassname(String key) throws Exception
  {
    // The key itself is the property name, for example "format.outlookvcf". A configured value
    // overrides the built-in default.
    String result = BIASConfiguration.getProperty(key);
    if(result != null)
    {
      return result;
    }
    if (key.equals("format.biascontentxml"))
    {
      return "bias.io.impl.BiasContentXMLFormatImpl";
    }
    if (key.equals("format.userlogtext"))
    {
      return "bias.io.impl.BiasUserLogFormatImpl";
    }
    if (key.equals("format.contentlogtext"))
    {
      return "bias.io.impl.BiasContentLogFormatImpl";
    }
    if (key.equals("format.biascontentzip"))
    {
      return "bias.io.impl.BiasContentZipFormatImpl";
    }
    if (key.equals("format.outlookvcf"))
    {
      return "bias.io.impl.OutlookvCardFormatImpl";
    }
    throw new Exception("Exporter not found for: " + key);
  }


}
