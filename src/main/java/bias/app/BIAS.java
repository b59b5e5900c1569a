package bias.app;

import bias.app.messaging.PersonalMessage;
import bias.security.User;

import com.caldelin.bias.impl.SQL;
import com.caldelin.chat.server.ChatServer;
import com.vaultagemedia.apputils.StackTrace;
import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.i18n.MessageFormatter;
import com.vaultagemedia.io.StringTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * An abstract representation of the current state of BIAS.
 * This data is held statically within the BIAS class and is sourced from a configuration file
 * (see BIASConfiguration)
 *
 */

public class BIAS
{
  /** the version of BIAS */
  public static final String VERSION = "3.4";
  /** the current build number of <code>core</code> */
  public static final int BUILD = 184;

  /** The minimum vc utils BUILD required for this class */
  private static final int MIN_UTILS_VERSION = 247;

  /**
   * interface definition for bias migration capabilities
   *
   * @see BIAS#init(java.lang.String)
   */
  public interface BIASMigration
  {
      /**
       * perform migration task
       *
       * @return was a migrations performed (migrated)
       * @throws Exception can throw whatever it wants if there is a problem
       */
      boolean migrate() throws Exception;
  }

  /**
   * Holds only static state, so it is never instantiated.
   */
  private BIAS()
  {
  }

  /**
   * hard reset of BIAS
   */
  public static void reInit() throws Throwable
  {
    // Clearing the flag lets init(String) pass its already-initialised check. It reloads from the
    // file recorded by the last init that got past the database wait; if none did, inifile is
    // null.
    isinit = false;
    init(inifile);
  }

  /**
   * returns the maximum number of applications allowed
   * @return maximum number of applications allowed
   */
  public static int getMaxApplications()
  {
    return maxApplications;
  }

  /**
   * Sets the maximum number of applications that can be instantiated
   * @param applications the maximum number of applications allowed
   */
  public static void setMaxApplications(int applications)
  {
    maxApplications = applications;
  }

  /**
   * Initialise BIAS
   * @param nconf the configuration object to use
   * @throws Exception on database loading exceptions
   */

  public static synchronized void init(BIASConfiguration nconf) throws Exception
  {
    // Assigned first because every later step reads from conf.
    conf = nconf;
    try
    {
      // Looks for the message file under the home directory's WEB-INF first. On failure it uses
      // the configured value as a path of its own.
      formatter = new MessageFormatter(conf.getBiasHomeDir() + "/WEB-INF/" + conf.getMessageFile());
    }
    catch (Exception ex)
    {
      info(conf.getMessageFile() + ": " + ex.getMessage());
      formatter = new MessageFormatter(conf.getMessageFile());
    }
    // Host is not loaded yet, so this goes to standard output.
    info(formatter.formatMessage(68, conf.getFileName() + " : " + now() + " [" + VERSION + "." + BUILD + "]"));

    // Affinity failures are only logged. Both commands share one try, so if the first throws, the
    // second never runs.
    try // pbind database
    {
      pbind(conf.getProperty("interbase.pbind"));
      pbind(conf.getProperty("interserver.pbind"));
    }
    catch (Exception ex)
    {
      info(ex.toString());
    }
    // The offset is in milliseconds. For -5400000, hourOffset is -1 (division truncates toward
    // zero), minuteOffset is 30 and the zone string is "GMT-1:30". For 19800000 it is "GMT+5:30".
    long clock_offset = 0;
    String offset = conf.getProperty("bias.clock.offset");
    String correction = conf.getProperty("bias.clock.correction");
    TimeZone tz;
    try
    {
      if (offset != null)
      {
        clock_offset = Long.parseLong(offset);
      }
      int hourOffset = (int) (clock_offset / 3600000L);
      int minuteOffset = (int) (Math.abs(clock_offset) % 3600000L / 60000L);
      String m = StringTool.pad(Integer.toString(minuteOffset), 2, false, '0');
      String tzString = "GMT" + ((hourOffset >= 0) ? "+" : "") + hourOffset + ":" + m;
      tz = TimeZone.getTimeZone(tzString);
    }
    catch (Exception ex)
    {
      // A non-numeric offset falls through to here and is used as a time zone ID. clock_offset
      // then takes that zone's offset at startup, including any daylight saving in force then.
      tz = TimeZone.getTimeZone(offset);
      clock_offset = tz.getOffset(System.currentTimeMillis());
    }
    // The correction is in milliseconds and applies to either path. A non-numeric value throws out
    // of init.
    if (correction != null)
    {
      clock_offset += Long.parseLong(correction);
    }
    clock = new ApplicationClock(clock_offset, tz);
    // Set before the registration class is loaded and before any database access.
    if (nconf.schemaUgroups())
    {
        SQL.setUgroups();
    }

    try
    {
      // A missing or non-numeric value keeps the current protocol, which starts at 0.
      bias_alert_protocol = Integer.parseInt(conf.getProperty("bias.alert.protocol"));
    }
    catch (Exception ex)
    {
    }

    // A fresh cache on every init, so reInit reloads every application.
    m_Applications = new ApplicationList();
    am = (ApplicationRegistration) Class.forName(conf.getApplicationRegistration()).newInstance();
    long startTest = System.currentTimeMillis();
    // Milliseconds, default 60000.
    long DB_WAIT_TIME = Long.parseLong(conf.getProperty("database.waitfor", "60000")); // wait up to 1 minute for DB

    // Retries every 10 seconds. The limit is checked before sleeping, so the total wait can pass
    // DB_WAIT_TIME by up to one interval before the last failure is rethrown.
    while (true)
    {
      try
      {
        DataSourceManager.test(true);
        break;
      }
      catch (Exception ex)
      {
        long waitedFor = (System.currentTimeMillis() - startTest);
        info("database not ready after " + waitedFor / 1000L + " seconds (waiting up to " + DB_WAIT_TIME / 1000L + " seconds)");
        if (waitedFor > DB_WAIT_TIME)
        {
          throw ex;
        }
        Thread.sleep(10000L);
      }
    }
    try
    {
      // Goes through getApplication, so host is cached too. From here on info() writes to the host
      // logger. On failure host and root stay null, and critical() then cannot message root.
      host = getApplication("host"); // pull application 'host'
      root = host.getRealm().getElementManager().getAdminUser(); // root is part of 'host'
    }
    catch (Exception host_ex)
    {
      info("could not load host application: " + host_ex);
    }
    // Recorded only after the database is ready, so an earlier failure leaves the previous value.
    inifile = conf.getFileName();

    try
    {
      // Optional service: no property means it is not started. Any Throwable from loading or init
      // is logged and startup carries on.
      String serverClassname = conf.getProperty("ftp.server");
      if (serverClassname != null)
      {
        ftp = (BIASService) Class.forName(serverClassname).newInstance();
        ftp.init();
      }
    }
    catch (Throwable ex)
    {
      info("ftp not started: " + ex.getMessage());
    }

    try
    {
      // Only the presence of the port property is checked here. A server of an earlier init stops
      // first, so that the new one can take the port.
      String port = conf.getProperty("bias.chatserver.port");
      if (chat != null)
      {
        chat.cleanup();
        chat = null;
      }
      if (port != null)
      {
        chat = new ChatServer();
        chat.init();
      }
    }
    catch (Throwable ex)
    {
      info("chat not started: " + ex.getMessage());
    }

    try
    {
      // Loaded by name. Any failure in the migration is swallowed, so startup never depends on it.
      BIASMigration bm = (BIASMigration)Class.forName("bias.app.MigrateIBase").newInstance();
      if (bm.migrate())
      {
          info(bm.toString() + " was migrated");
      }
    }
    catch (Throwable ex)
    {

    }
    // Set only when every step has completed. An exception leaves it false, so init can be called
    // again.
    isinit = true;
  }

  /**
   * Reads the specified configuration file and initialises BIAS.
   *
   * @param filename name of the configuration file.
   * @throws Throwable if BIAS is already loaded (call isInit () to know if already loaded), or in the event that
   * the load operation cannot proceed. For a list of known exceptions that can be thrown, see the {@link ThrowBIASException} class.
   * @see #getIniFile()
   * @see #isInit()
   */

  public static synchronized void init(String filename) throws Throwable
  {
    if (isinit)
    {
      // reInit clears isinit to get past this check.
      ThrowBIASException.biasAlreadyInit(inifile);
    }
    conf = new BIASConfiguration();
    conf.init(filename);
    init(conf);
  }

  /** Miscellaneous static members */

  private static boolean isinit = false;
  private static int bias_alert_protocol = 0;
  private static BIASConfiguration conf;
  private static ApplicationRegistration am = null;
  private static ApplicationList m_Applications;
  private static User root;
  private static Application host = null;
  private static String inifile = null;
  /**
   * Stays 0 unless setMaxApplications is called.
   */
  private static int maxApplications;
  private static BIASService ftp;
  private static BIASService chat;
  private static Throwable lastError;
  private static MessageFormatter formatter;
  private static ApplicationClock clock;

  /**
   * Returns the last error particularly when another instance of BIAS causes a shutdown
   * @return the last error
   */

  public static Throwable getLastError()
  {
    return lastError;
  }

  /**
   * Shutdowns the system due to a fatal error
   */
  public static synchronized void stop(Throwable ex)
  {
    // Recorded before stopping so getLastError can report why.
    lastError = ex;
    stop();
  }

  /**
   * Shutdown the system
   */
  public static synchronized void stop()
  {
    // With am cleared, loading an application that is not already cached fails. Cached
    // applications remain in m_Applications, and isinit stays true.
    am = null;
    if (chat != null)
    {
      chat.cleanup();
    }
    if (ftp != null)
    {
      ftp.cleanup();
    }
  }

  /**
   * returns the chat server
   * @return the chat server, or null if it was not started
   */
  public static ChatServer getChatserver() throws Exception
  {
    // chat is only ever assigned a ChatServer, so the cast holds. Null when chat was not started.
    return (ChatServer) chat;
  }

  /**
   * Returns the internationalisation message formatter that this application is using
   * @return the message formatter that is being used by the system
   */
  public static MessageFormatter getFormatter()
  {
    return formatter;
  }

  /**
   * Returns the main system configuration object
   * @return the configuration object for the system
   */
  public static BIASConfiguration getConfiguration()
  {
    return conf;
  }
  /**
   * returns the application clock object for use in the entire system
   * @return the application clock object
   */
  public static ApplicationClock getClock()
  {
      return clock;
  }
  /**
   * Retrieve a named application from the system.
   * @param name the application to retrieve
   * @throws Exception can throw whatever it wants, but most usually ApplicationNotFoundException if the given name
   * could not be found.
   * @return a reference to the application with the given name.
   */

  public static Application getApplication(String name) throws Exception
  {
    Application result = m_Applications.get(name);

    if (result == null)
    {
        try
        {
            result = getApplicationRegistration().getApplication(name);
            info(formatter.formatMessage(21, name));
            // init reports how many attempts the realm needed.
            int tries = result.init();
            if (tries > 1)
            {
                info("The realm started after " + tries + " tries");
            }
        }
        catch (ApplicationNotFoundException ex)
        {
            // A missing application is passed straight back without alerting root.
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other failure is reported and rethrown. Exceptions keep their type; Errors are
            // wrapped. The application is not cached, so the next call tries again.
            System.err.println(name);
            try
            {
              critical("BIAS", ex, result, "initapp:" + name);
            }
            catch (Exception sendx)
            {
            }
            if (ex instanceof Exception)
            {
              throw (Exception) ex;
            }
            throw new Exception(ex);
        }
        // Cached only after init succeeded.
        m_Applications.add(result);
    }
    return result;
  }

  /**
   * Helper function to reload applications on request
   * @param name the applicaiton to reload
   * @throws Exception can throw whatever it wants
   */
  public static void reCache(String name) throws Exception
  {
    // If the reload fails, the application stays out of the cache until a later call loads it.
    m_Applications.remove(name);
    getApplication(name);
  }

  /**
   * Returns a reference to the "host" application
   * @throws Exception can throw whatever it wants
   * @return a reference to the host application
   */
  public static Application getHostApplication() throws Exception
  {
    return host;
  }

  /**
   * Returns a reference to the bias application registration module
   * @throws Exception can throw whatever it wants
   * @return a reference to the application registration module
   */
  public static ApplicationRegistration getApplicationRegistration() throws Exception
  {
    return am;
  }

  /**
   * Checks whether BIAS has already been initialised
   * @return true if the system has already been initialised
   */
  public static boolean isInit()
  {
    return isinit;
  }

  /**
   * Writes system information to either the host's log or direct to STDOUT
   * @param value the information to write
   */
  protected static void info(String value)
  {
    // Before host is loaded, and whenever loading it failed, output goes to standard output.
    if (host != null)
    {
        host.getLogger().debug("BIAS", value);
    }
    else
    {
        System.out.println(value);
    }
  }

  /**
   * Transmits an error message, much like the standard StackTrace, to the system root user.
   *
   * @param sender create this object's toString () and send in message.
   * @param ex the throwable.
   * @param application optional application value to put inside message.
   * @param context optional context to put inside message.
   */

  public static void critical(Object sender, Throwable ex, Application application, Object context)
  {
      try
      {
        PersonalMessage pm = errorToMessage(sender, ex, application, context);
        // root is both sender and recipient. A null host or root ends up in the catch below.
        getHostApplication().getServices().getMessageService().sendToUser(root, root, pm, bias_alert_protocol);
      }
      catch (Exception ex2)
      {
        System.out.println("Could not alert root user: " + ex2.getMessage());
      }
      // Logged whether or not the message reached root.
      info("CRITICAL ERROR SENT FROM " + sender + ": " + ex);
      info("MESSAGED WAS RELAYED TO ROOT");
      ex.printStackTrace();
  }

  /**
   * Creates a formatted system message from an error. Used for the critical () method.
   *
   * @param sender create this object's toString () and send in message.
   * @param ex the throwable.
   * @param application optional application to put inside message.
   * @param context optional context to put inside message.
   * @return the resulting PersonalMessage.
   */

  private static PersonalMessage errorToMessage(Object sender, Throwable ex, Application application, Object context)
  {
    String contextinfo = "";
    // The body is HTML, so lines end in a break tag and the stack trace sits in a pre block.
    String EOL = "<br />\r\n";
    if (context != null)
    {
      if (context instanceof User)
      {
        User u = (User) context;
        contextinfo = u.getRealm() + ":" + u.getName();
      }
      else
      {
        contextinfo = context.toString();
      }
    }
    PersonalMessage result = new PersonalMessage();
    result.setHeader("BIAS CRITICAL ERROR");
    StringBuffer message = new StringBuffer();
    message.append("Version : ");
    message.append(VERSION);
    message.append(' ');
    message.append(BUILD);
    message.append(EOL);
    message.append("Sender  : ");
    message.append(sender);
    message.append(EOL);
    message.append("Machine : ");
    message.append(getIP());
    message.append(EOL);
    message.append("Time    : ");
    message.append(now());
    message.append(EOL);
    // Class and message are guarded separately, so a failure in one does not drop the rest of the
    // report.
    try
    {
      message.append("Error   : ");
      message.append(ex.getClass().getName());
      message.append(EOL);
    }
    catch (Exception exx) {}
    try
    {
      message.append("Message : ");
      message.append(ex.getMessage());
      message.append(EOL);
    }
    catch (Exception exx) {}

    message.append("App     : ");
    message.append(application);
    message.append(EOL);
    message.append("Context : ");
    message.append(contextinfo);
    message.append(EOL);

    message.append("<pre>");
    message.append(EOL);
    try
    {
      StackTrace st = new StackTrace(ex);
      message.append(st.toString());
    }
    catch (Exception exx) {}
    message.append("</pre>");
    result.setBody(message.toString());
    return result;
  }

  /**
   * Executes the given command in a Runtime.exec, basically.
   *
   * @param affinityCmd the affinity command to execute.
   * @return stdout from executing given command.
   * @throws Exception if error on stderr.
   */

  private static String pbind(String affinityCmd) throws Exception
  {
    // Commands of two characters or fewer are ignored. Any line on stderr counts as failure. Only
    // the first stdout line is returned.
    if (affinityCmd != null && affinityCmd.length() > 2)
    {
      Process p = Runtime.getRuntime().exec(affinityCmd);
      BufferedReader brerr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      String err = brerr.readLine();
      if (err != null)
      {
        ThrowBIASException.cannotPBind(affinityCmd, err, InetAddress.getLocalHost().getHostAddress());
      }
      BufferedReader brin = new BufferedReader(new InputStreamReader(p.getInputStream()));
      return brin.readLine();
    }
    return null;
  }

  /**
   * Retrieves the current system time in a pretty-printable form.
   * @return a friendly printout of the current system time.
   */
  private static String now()
  {
    // A new formatter per call, because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(new Date());
  }
  /**
   * Returns the machine ip address.
   * @return the machine ip address.
   */
  private static String getIP()
  {
    try
    {
      // InetAddress.toString gives "hostname/address".
      return InetAddress.getLocalHost().toString();
    }
    catch (Exception x)
    {
      return "unknown";
    }
  }
  /**
   * Returns the configuration file that is used for the system
   * @return path to/name of the ini file
   */
  public static String getIniFile()
  {
      return inifile;
  }
}
