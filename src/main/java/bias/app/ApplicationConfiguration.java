/*
 * Gives one application's settings: once init has run, the property getters read the loaded
 * properties and the directory getters return the directories it set, so init must come before any
 * of them.
 */
package bias.app;

import java.io.Serializable;
import java.util.Set;

/**
 * The configuration of one application: its properties (app.properties) and its directories.
 */
public interface ApplicationConfiguration extends Serializable
{
    /**
     * Sets the defaults, the directories and loads the properties.
     */
    public void init() throws Throwable;

    /**
     * Elements are typed Object, so a caller converts each to a String before passing it to
     * getProperty.
     */
    public Set<Object> propertyNames();

    /**
     * A missing name throws rather than returning null.
     */
    public String getProperty(String name) throws Exception;

    /**
     * The size limit of posted files (contman.filelimit).
     */
    public int getPostedFileSizeLimit();

    /**
     * The class name of the service (service.&lt;name&gt;).
     */
    public String getServiceClass(String servicename) throws Exception;

    public String getTempDir() throws Exception;

    public String getResourceDir() throws Exception;

    public String getPresentationDir() throws Exception;

    /**
     * The SMTP host that e-mail goes through (mail.smtp.host).
     */
    public String getMailHost() throws Exception;
}
