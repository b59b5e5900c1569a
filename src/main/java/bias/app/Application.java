package bias.app;

import bias.app.log.ApplicationLogger;
import bias.security.Realm;
import bias.security.Security;

import java.io.FileNotFoundException;
import java.util.Date;

/**
* An Application is the overall 'glue' that connects an
* organization's BIAS resources.
* <p>
*
*/
public class Application implements PlainApplication
{
    private static final long serialVersionUID = 1L;

    //
    // Class variables.
    //
    private String name;
    private String description;
    private String url;
    private boolean isactive= true;

    private ExportManager exportManager= null;
    private ApplicationServices services= null;
    private ApplicationConfiguration conf= null;
    private ApplicationLogger logger= null;
    private ApplicationPermissions permissions= null;
    private ApplicationClock clock;
    private Date created;
    private Realm realm;

    /**
    * The maximum number of retries before we give up
    * trying to obtain the Realm.
    */
    private int MAX_REALM_RETRIES= 3;

    /**
    * The number of milliseconds we wait between retries
    * for obtaining the realm.
    */
    private long RETRY_CYCLE_TIME= 30000;

    /**
     * Tries Security.getRealm up to MAX_REALM_RETRIES times and sleeps RETRY_CYCLE_TIME after
     * every failure, including the last. With the defaults, a realm that never answers holds the
     * caller for 3 × 30 s = 90 s before the last exception is rethrown. Returns the number of
     * tries used, 1 on a first-try success.
     */
    private int initRealm() throws Exception
    {
        Exception realmException= null;
        boolean continueRealmInit= true;
        int realmTries= 0;
        while (continueRealmInit)
        {
            realmTries++;

            try
            {
                realm= Security.getRealm(name);

                continueRealmInit= false;
                // Clears an earlier failure so that a success on a later try is not reported as an
                // error.
                realmException= null;
            } catch (Exception ex) {
                realmException= ex;
                Thread.sleep(RETRY_CYCLE_TIME);
            }

            // Stop once the maximum number of tries is reached.
            if (realmTries == MAX_REALM_RETRIES)
                continueRealmInit= false;
        }

        // All tries failed: pass on the last failure.
        if (realmException != null)
            throw realmException;

        return realmTries;
    }

    /**
    * Called when the object is created.
    */
    public final int init() throws Throwable
    {
        // The realm comes first; a realm failure propagates out of init before anything else is
        // set up.
        int realmTries= initRealm();

        // The configuration builds its directories from the name, domain and subdomain, so setName
        // and setUrl must be called before init. A missing file is only printed and start-up
        // continues.
        conf= new ApplicationConfigurationImpl(this);
        try
        {
            conf.init();
        } catch (FileNotFoundException fnf) { fnf.printStackTrace(System.err); }

        // Configuration writes and service cleanup report through this logger, so it is created
        // before they are used.
        logger= (ApplicationLogger) Class.forName("com.caldelin.bias.impl.ApplicationLoggerDBImpl").newInstance();
        logger.setApplication(this);
        logger.init();
        services= new ApplicationServices(this);
        permissions= (ApplicationPermissions) Class.forName("com.caldelin.bias.impl.ApplicationPermissionsImpl").newInstance();
        permissions.setApplication(this);
        permissions.init();
      
        exportManager= new ExportManager();
        exportManager.setApplication(this);
        exportManager.init();

        // The application clock subtracts the shared BIAS clock offset from system time.
        long clock_offset= BIAS.getClock().getOffset();
        clock= new ApplicationClock(clock_offset, BIAS.getClock().getLocalTimeZone());

        logger.info(getName(), "start", BIAS.VERSION);
        
        // Reports how many realm tries start-up needed.
        return realmTries;
    }

    public Date getCreated()
    {
        // Only a successful lookup is cached. On failure the epoch date (0 ms) is returned and the
        // next call tries again.
        if (created==null)
        {
            try
            {
                created= new Date(getRealm().getElementManager().getAdminUser().getCreated());
            } catch (Exception ex) { return new Date(0); }
        }

        return created;
    }

    //
    // Override methods.
    //

    public String getName()
    {
        return name;
    }

    /**
    * Method, final by design, to set the name of this application.
    */
    public final void setName(String value)
    {
        name= value;
    }

    public String getDescription()
    {
        return description;
    }

    /**
    * Method to set the description.
    */
    public void setDescription(String value)
    {
        description= value;
    }

    public void setActive(boolean value)
    {
        this.isactive= value;
    }

    public boolean getActive()
    {
        return this.isactive;
    }

    //
    // Overridable Methods.
    //

    /**
    * The Domain in which this application will operate.
    */
    private String domain= null;

    /**
    * The SubDomain in which this application will operate.
    */
    private String subdomain= "";

    /**
    * @return The Domain name to which this application responds. Note that the
    * subdomain value is also used to allow multiple BIAS instances to be on
    * a single server.
    */
    public String getDomain()
    {
        return this.domain;
    }

    /**
    * Uses the first section of the URL to determine the subdomain.
    *
    * @return The SubDomain name.
    */
    public String getSubdomain()
    {
        return this.subdomain;
    }

    /**
    * @return The URL to which this application responds.
    */
    public String getUrl()
    {
        return url;
    }

    /**
    *
    * @return The Protocol to which this application responds.
    */
    public String getProtocol()
    {
        return "http";
    }

    /**
    * @return The name of the Application's administration user.
    */
    public String getAdminUserName() throws Exception
    {
        return getRealm().getElementManager().getAdminUser().getName();
    }

    /**
    * @return The name of the Application's administration group.
    * @see #getAdminUserName
    */
    public String getAdminGroupName() throws Exception
    {
        return getRealm().getElementManager().getAdminGroup().getName();
    }

    public void setUrl(String value) throws Exception
    {
        url= value;

        // Also set the domain to the right part of the url.
        int dot= url.indexOf('.');
        if (dot < 0)
            ThrowBIASException.invalidUrl(getName(), value);
        domain= url.substring(dot + 1);

        // Also set the subdomain.
        try
        {
            dot= url.indexOf('.');
            subdomain= url.substring(0, dot);
        } catch (Exception ex) {
            ;
        }
    }

    public ApplicationClock getClock()
    {
        return this.clock;
    }

    /**
    * @return The configuration for this appliaction.
    */
    public ApplicationConfiguration getConfiguration()
    {
        return conf;
    }

    /**
    * @return The permissions for this appliaction.
    */
    public ApplicationPermissions getPermissions()
    {
        return permissions;
    }

    /**
    * @return The shared realm for this appliaction.
    */
    public Realm getRealm()
    {
        return realm;
    }

    /**
    * @return The services for this appliaction.
    */
    public ApplicationServices getServices()
    {
        return services;
    }

    /**
    * @return The logger for this appliaction.
    */
    public ApplicationLogger getLogger()
    {
        return logger;
    }

    public ExportManager getExportManager()
    {
        return exportManager;
    }

    //
    // Utility methods.
    //
    public String toString()
    {
        return getName();
    }
}
