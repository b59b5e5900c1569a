package bias.app;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.config.Configuration;
import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.JdbcManager;
import com.vaultagemedia.apputils.logging.FileLog;
import com.vaultagemedia.apputils.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Manages the file that resides in the host directory that specifies system wide configuration variables that BIAS
 * will use.
 */

public class BIASConfiguration
{
  /**
   * Static, so every instance shares it; the last init wins.
   */
  private static String m_FileName; // full path to the ini file

  /**
   * Key for the prefix of all configuration for database connections.
   */
  private static final String DB_KEY = "database.name";
  /**
   * Keys beginning with this prefix hold paths of further property files to merge in.
   */
  private static final String INCLUDE_KEY = "include";

  /**
   * Loads properties from the given file and merges them into the current configuration.
   *
   * @param filename filename to load properties from.
   * @throws Exception if the system cannot parse the given file.
   */

  private static void load(String filename) throws Exception
  {
      Properties props = CopyUtils.loadProperties(new File(filename));
      load(props);
  }

  private static void load(Properties props)
  {
       Properties data = Configuration.navigator().getProperties();
       if (data == null)
       {
           data = props;
       }
       if (data == null)
       {
           data = new Properties();
       }
       // Keys from the loaded file override any earlier values.
       data.putAll(props);
  }

  /**
   * Returns the name of the INI file that this configuration object is using
   *
   * @return path to the name of the ini file.
   */

  public String getFileName()
  {
    return m_FileName;
  }

  /**
   * Determines if the BIAS database schema uses the user groups variant.
   *
   * @return true if there is a schema_variant property and the value of that property is "ugroups".
   */

  public boolean schemaUgroups ()
  {
      String _variant = getProperty ("bias.schema.variant");
      return _variant != null? _variant.equals("ugroups") : false;
  }

  /**
   * Load the given file and parse the database configuration (and anything that follows it).
   * Included files are merged into the configuration and the path + name of the file is captured.
   * @param filename filename to load database configuration from.
   * @throws Throwable if the file cannot be parsed.
   */

  public static void init(String filename) throws Throwable
  {
    // The main file is loaded before includes are read, because the include keys come from it.
    Configuration.load(filename);
    m_FileName = filename;
    // trawl for includes
    Enumeration<?> includes = Configuration.navigator().startingWith(INCLUDE_KEY).propertyNames();
    while(includes.hasMoreElements())
    {
        try
        {
            String fileName = getProperty(includes.nextElement().toString());
            // A failing include is printed and skipped; the remaining includes still load.
            load(fileName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    // trawl for database definitions
    String logfile = getProperty("database.log");
    // The log is set before any datasource is registered, so all of them use it.
    if (logfile != null)
    {
      Log log = new FileLog(logfile);
      DataSourceManager.setLog(log);
    }

    HashMap<String,String> links = new HashMap<String,String>();
    Enumeration<?> dbs = Configuration.navigator().startingWith(DB_KEY).propertyNames();
    while (dbs.hasMoreElements())
    {
      String name = (String)dbs.nextElement();
      String value = getProperty(name);
      // "database.name.main" gives "main". A non-empty value makes it a link to another
      // datasource; an empty value means a definition read from the "database.main.*" keys.
      name = name.substring(DB_KEY.length() + 1);
      if (value != null && value.length() > 0)
      { // it is a database link
        links.put(name, value);
      }
      else
      { // it is a database definition
        String description = getProperty("database." + name + ".description");
        String dbType = getProperty("database." + name + ".type");
        String driver = getProperty("database." + name + ".driver");
        String address = getProperty("database." + name + ".address");
        String username = getProperty("database." + name + ".username");
        String password = getProperty("database." + name + ".password");
        // timeout in milliseconds, default of 120 minutes
        String _timeout = getProperty("database." + name + ".timeout");
        String _autocommit = getProperty("database." + name + ".autocommit");
        // 7200000 ms is 120 minutes.
        long timeout = 7200000L;
        if (_timeout != null)
        {
            timeout = Long.parseLong(_timeout);
        }
        boolean autoCommit = true;
        if (_autocommit != null)
        {
            // Any value other than "true", ignoring case, gives false.
            autoCommit = Boolean.valueOf(_autocommit);
        }

        // DBTYPE.valueOf throws on a missing or unknown type, which aborts init.
        JdbcManager jdbc = new JdbcManager(
            name, description, JdbcManager.DBTYPE.valueOf(dbType),
            driver, address, username, password, timeout, autoCommit);
        DataSourceManager.addJdbc(jdbc);
      }
    }
    // Links are registered after all definitions, so their targets exist whatever order the keys
    // came in.
    Iterator<Map.Entry<String,String>> it = links.entrySet().iterator();
    while (it.hasNext())
    {
       Map.Entry<String,String> e = it.next();
       DataSourceManager.addJdbcLink(e.getKey(), e.getValue());
    }
  }

  /**
   * Returns the main BIAS home directory containing the WEB-INF, META-INF and all static HTML.
   *
   * @return path to BIAS home dir.
   */

  public String getBiasHomeDir()
  {
    return getProperty("bias.home");
  }

  /**
   * Returns the directory in which Apache writes its logs.
   *
   * @return path to Apache log directory.
   */

  public String getApacheLogDir()
  {
    return getProperty("apache.logdir");
  }



  /**
   * Returns the name of the file BIAS is using to parse internationalisable strings.
   * The value is relative to the WEB-INF directory of the BIAS home directory.
   *
   * @return the name of the message properties file
   */

  public String getMessageFile()
  {
    return (getProperty("bias.messagefile"));
  }

  /**
   * Returns the resource url where BIAS attachments are stored
   *
   * @return location of BIAS attachments
   */
  public String getBiasResourceUrl()
  {
    return (getProperty("bias.resource.url","http://support.vendor.example/jsp/share/"));
  }


  /**
   * Returns system property for given name.
   *
   * @param name the name of the property to locate.
   * @return the value of the given name.
   */

  public static String getProperty(String name)
  {
    // Returns null when the key is absent.
    return Configuration.navigator().getProperties().getProperty(name);
  }
  
  public static String getProperty(String name, String defaultValue)
  {
    return Configuration.navigator().getProperties().getProperty(name, defaultValue);
  }
  
  public Set<Object> propertyNames()
  {
      return Configuration.navigator().getProperties().keySet();
  }

  public String getTrustStore()
  {
      String prop = Configuration.navigator().getProperties().getProperty("bias.ssl.truststore");
      if (prop == null)
      {
          return null;
      }
      // Tried as given first, then relative to bias.home. Returns null if neither exists.
      File trustStore = new File(prop);
      if (! trustStore.exists())
      {
          trustStore = new File(getBiasHomeDir(), prop);
          if (! trustStore.exists())
          {
              return null;
          }
      }
      return trustStore.getAbsolutePath();
  }

  /**
   * Returns name of class implementing the appropriate ApplicationRegistration interface
   * @return name of class implementing ApplicationRegistration
   */

  public String getApplicationRegistration()
  {
    return "com.caldelin.bias.impl.ApplicationRegistrationImpl";
  }

  /**
   * Sets the value of a BIAS properties in the INI file. The whole INI file is re-written.
   *
   * @param sender the name of the person making the change
   * @param name String name of property to set
   * @param value String new property value
   * @throws Exception If there is a problem setting the property value.
   */

  public void setProperty(Object sender, String name, String value) throws Exception
  {
    // The value changes in memory before the write. If the write fails, memory and file differ.
    Configuration.navigator().getProperties().setProperty(name, value);
    OutputStream fos = new FileOutputStream(m_FileName);
    try
    {
      // Writes the whole property set, including values merged from included files, in Properties'
      // own format. Original comments and key order are not kept.
      Configuration.navigator().getProperties().store(fos, "Changed: " + sender);
      fos.flush();
      Configuration.load(m_FileName);
    }
    finally
    {
      fos.close();
    }
    BIAS.info("new property " + name + "=" + value + " :" + sender);
  }
}
