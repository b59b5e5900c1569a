/*
 * Holds one application's settings in a Properties table. Built-in service class names are set
 * first, then app.properties from the application's property directory is merged over them, and
 * the presentation, resource and temp directories are worked out from the global BIAS
 * configuration. init must run once, after the application's name and URL are set, before any
 * getter that returns a directory. Writers copy the table, write the copy to app.properties and
 * only then swap it in, while getProperty and the service lookup used by ApplicationServices read
 * the current table.
 */
package bias.app;

import com.vaultagemedia.apputils.config.PropertyNavigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class ApplicationConfigurationImpl extends ServiceImplBase implements ApplicationConfiguration
{
    private static final long serialVersionUID = 1L;

    /**
     * Current settings; final, so an update clears and refills it in store rather than assigning a
     * new table.
     */
    private final Properties props= new Properties();

    /**
     * Resource directory: bias.resdir plus the application name when that global property is set,
     * otherwise the application property directory.
     */
    private File resDir= null;
    /**
     * Presentation directory: the BIAS home directory plus the name.presdir property, or
     * domain/subdomain when that property is absent.
     */
    private File presDir= null;

    /**
     * app.properties in the application property directory; every store writes here, whether or
     * not the file existed at init.
     */
    private File propFile= null;
    private File tempDir= null;

    /**
     * Static, so it turns missing-property warnings on or off for all instances at once.
     */
    public static boolean PRINT_DEBUG= false;

    public ApplicationConfigurationImpl(Application app)
    {
        super.setApplication(app);
    }


    /**
     * Gives each known service key a default implementation class; it runs before the file is
     * merged, so an entry with the same key in app.properties replaces the default.
     */
    private void initDefaultServices()
    {
        props.setProperty("service.personalizationservice", "com.caldelin.bias.impl.PersonalizationServiceImpl");
        props.setProperty("service.noticeservice", "com.caldelin.bias.impl.NoticeBoardServiceImpl");
        props.setProperty("service.messagingservice", "com.caldelin.bias.impl.MessagingServiceImpl");
        props.setProperty("service.registrationservice", "com.caldelin.bias.impl.RegistrationServiceImpl");
        props.setProperty("service.formatnoticeservice", "com.caldelin.bias.impl.FormatNoticeServiceImpl");
        props.setProperty("service.votingservice", "com.caldelin.bias.impl.VotingServiceImpl");
        props.setProperty("service.discussionforumservice", "com.caldelin.elearn.forums.DiscussionForumService");
        props.setProperty("service.discussforumservice", "com.caldelin.bias.impl.DiscussionForumServiceImpl");
        props.setProperty("service.productmanagementservice", "com.caldelin.bias.impl.ProductManagementServiceImpl");
        props.setProperty("service.listservice", "com.caldelin.bias.impl.ListServiceDBImpl");
        props.setProperty("service.userstorageservice", "com.caldelin.bias.impl.UserStorageServiceImpl");
        props.setProperty("service.contentmanagementservice", "com.caldelin.bias.impl.ContentManagementServiceImpl");
        props.setProperty("service.ordermanagementservice", "com.caldelin.bias.impl.OrderManagementServiceImpl");
        props.setProperty("service.chatservice", "com.caldelin.bias.impl.ChatServiceImpl");
        props.setProperty("service.buddymanagerservice", "com.caldelin.bias.impl.BuddyManagerServiceImpl");
        props.setProperty("service.userlogservice", "com.caldelin.bias.impl.UserLogServiceDBImpl");
        props.setProperty("service.sitestatsservice", "com.caldelin.bias.impl.SiteStatisticsServiceImpl");
        props.setProperty("service.faqservice", "com.caldelin.bias.impl.FAQServiceImpl");
        props.setProperty("service.dictionaryservice", "com.caldelin.bias.impl.DictionaryServiceImpl");
        props.setProperty("service.eventservice", "com.caldelin.bias.impl.EventServiceImpl");
        props.setProperty("service.returningofficerservice", "com.caldelin.bias.impl.ReturningOfficerImpl");
        props.setProperty("service.purchasingservice", "com.caldelin.bias.impl.PurchasingServiceImpl");
        props.setProperty("service.webflow", "bias.jsp.forms.InputProcessor");
    }

    /**
     * Any exception from the directory setup propagates, after the defaults are already in place.
     */
    public void init() throws Throwable
    {
        initDefaultServices();

        initPathsAndOtherThings(BIAS.getConfiguration());
    }

    /**
     * Needs the application's name and URL set, since the keys and default path use them. For an
     * application named N with URL a.b.c, domain is b.c and subdomain a, so without N.presdir the
     * presentation directory is <BIAS home>/b.c/a and, without N.appdir, settings are read from
     * <BIAS home>/b.c/a/bias/app.properties.
     */
    private void initPathsAndOtherThings(BIASConfiguration conf) throws Exception
    {
        String domain= getApplication().getDomain();
        String subdomain= getApplication().getSubdomain();
        String pd= BIASConfiguration.getProperty(getApplication().getName()+".presdir", domain+'/'+subdomain);
        presDir= new File(conf.getBiasHomeDir(), pd);

        File apdDefault= new File(presDir, "bias");
        String apd= BIASConfiguration.getProperty(getApplication().getName()+".appdir", apdDefault.getAbsolutePath());
        File appPropsDir= new File(apd);

        // Add the entries to the properties so that anyone accessing the properties directly
        // will look into the right place.
        propFile= new File(appPropsDir, "app.properties");
        // A missing file is not an error: the defaults stay, and a later store creates the file if
        // its directory exists.
        if (propFile.exists())
        {
            PropertyNavigator p= new PropertyNavigator(propFile.getAbsolutePath());
            props.putAll(p.getProperties());
        }

        try
        {
            // Any exception in this block sets resDir to null, so the fallback below applies
            // instead of failing init.
            String resdirDirOffset= BIASConfiguration.getProperty("bias.resdir");

            // No entry, okay...
            if ((resdirDirOffset != null) && (resdirDirOffset.length() > 0))
            {
                // One subdirectory per application name under the shared resource root, e.g.
                // bias.resdir=/r and name N give /r/N; the result of mkdirs is not checked, so an
                // existing directory is fine.
                resDir= new File(resdirDirOffset, getApplication().getName());
                resDir.mkdirs();
            }
        } catch (Exception ex) { resDir= null; }

        // If the resdir is not defined, we put the resources where the properties are.
        if (resDir == null)
            resDir= appPropsDir;

        // The temp directory always sits under the chosen resource directory, e.g. /r/N/temp.
        tempDir= new File(resDir, "temp");
        tempDir.mkdirs();
    }

    /**
     * Repeats only the property-file part of the setup: it derives the property directory from the
     * current presDir and merges app.properties into the current table, leaving resDir and tempDir
     * as they are.
     */
    private void intFromResDir(BIASConfiguration conf) throws Exception
    {
        BIASConfiguration.getProperty(getApplication().getName()+".presdir");

        File apdDefault= new File(presDir, "bias");
        String apd= BIASConfiguration.getProperty(getApplication().getName()+".appdir", apdDefault.getAbsolutePath());
        File appPropsDir= new File(apd);

        // Add the entries to the properties so that anyone accessing the properties directly
        // will look into the right place.
        propFile= new File(appPropsDir, "app.properties");
        if (propFile.exists())
        {
            PropertyNavigator p= new PropertyNavigator(propFile.getAbsolutePath());
            props.putAll(p.getProperties());
        }
    }

    /**
     * Returns the table's key set view rather than a copy, so later stores show through to
     * callers.
     */
    public Set<Object>  propertyNames()
    {
        return this.props.keySet();
    }

    /**
     * Copies matching names into a new set the caller may change; an empty prefix matches every
     * name, and prefix service. gives all service keys.
     */
    public Set<String> propertyNamesStartingWith(String prefix)
    {
        HashSet<String> result= new HashSet<String>();

        Iterator<Object> en= propertyNames().iterator();
        while (en.hasNext())
        {
            String name= en.next().toString();
            if (name.startsWith(prefix))
                result.add(name);
        }

        return result;
    }

    /**
     * Unlike Properties.getProperty, a missing key raises an exception and never yields null, so
     * callers need not test for null.
     */
    public synchronized String getProperty(String name) throws Exception
    {
        String result= props.getProperty(name);

        if (result == null)
        {
            // The application may run without a logger.
            try
            {
                // The warning is written only when PRINT_DEBUG is set.
                if (PRINT_DEBUG)
            getApplication().getLogger().warning(this, "config", name);
            } catch (NullPointerException npe)
            { }
            throw new Exception("Property not found: "+name);
        }

        return result;
    }

    /**
     * Falls back to 200000000 when contman.filelimit is absent; a non-numeric value or one outside
     * the int range throws NumberFormatException.
     */
    public int getPostedFileSizeLimit()
    {
        return Integer.parseInt(props.getProperty("contman.filelimit", "200000000"));
    }

    /**
     * Works on a copy so the live table changes only if the file write succeeds; a null value
     * deletes the key, e.g. a null for mail.smtp.host drops it from both file and table.
     */
    public synchronized void setProperty(Object sender, String name, String value) throws Exception
    {
        Properties newprops= new Properties();
        newprops.putAll(props);

        if (value != null)
            newprops.setProperty(name, value);
        else
            newprops.remove(name);

        store(newprops);
    }

    /**
     * Merges value over the current settings, its entries winning on equal keys; a null value
     * returns without writing anything.
     */
    public synchronized void setProperties(Object sender, Properties value) throws Exception
    {
        if (value == null)
            return;

        Properties newprops= new Properties();
        newprops.putAll(props);
        newprops.putAll(value);

        store(newprops);

        // Records the entry count and the sender, e.g. 3 entries give 3:sender.
        getApplication().getLogger().info(this, "setprops", value.size()+":"+sender);
    }

    /**
     * Deletes every key present in value; its values are ignored and keys that are not set are
     * simply skipped.
     */
    public synchronized void remove(Object sender, Properties value) throws Exception
    {
        Properties newprops= new Properties();
        newprops.putAll(props);

        Iterator it= value.keySet().iterator();
        while (it.hasNext())
        {
            String name= it.next().toString();
            newprops.remove(name);
        }

        store(newprops);
    }

    /**
     * Rewrites app.properties in full from newprops; the stream is closed whether or not the write
     * succeeds.
     */
    private  void store(Properties newprops) throws Exception
    {
        OutputStream fos= new FileOutputStream(propFile);
        try
        {
            newprops.store(fos, "changed");
            fos.flush();
            // Reached only after the write and flush succeed, so a failed write leaves the
            // in-memory table as it was.
            props.clear();
            props.putAll(newprops);
        } finally {
            fos.close();
        }
    }

    /**
     * Maps a short name to its key, e.g. chatservice reads service.chatservice; throws when no
     * class is configured.
     */
    public String getServiceClass(String servicename) throws Exception
    {
        return getProperty("service."+servicename);
    }

    /**
     * Valid only after init; each directory getter returns an absolute path.
     */
    public String getTempDir() throws Exception
    {
        return tempDir.getAbsolutePath();
    }

    public String getResourceDir() throws Exception
    {
        return resDir.getAbsolutePath();
    }

    public String getPresentationDir() throws Exception
    {
        return presDir.getAbsolutePath();
    }

    public String getMailHost() throws Exception
    {
        return getProperty("mail.smtp.host");
    }
}
