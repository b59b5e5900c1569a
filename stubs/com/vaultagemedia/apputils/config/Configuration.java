/* Stand-in for the outside library com.vaultagemedia.apputils.config: only the members BIAS calls. */
package com.vaultagemedia.apputils.config;

import java.io.IOException;

/**
 * The one system wide property set.
 */
public class Configuration
{
    private static final PropertyNavigator navigator = new PropertyNavigator();

    private Configuration()
    {
    }

    /**
     * Replaces the content of the property set with the given properties file. The set object itself
     * stays the same, so references to it see the new content.
     *
     * @param filename a file in java.util.Properties format.
     * @throws IOException if the file cannot be read; the property set is then unchanged.
     */
    public static void load(String filename) throws IOException
    {
        PropertyNavigator loaded = new PropertyNavigator(filename);
        synchronized (navigator.getProperties())
        {
            navigator.getProperties().clear();
            navigator.getProperties().putAll(loaded.getProperties());
        }
    }

    /**
     * @return the navigator over the system wide property set.
     */
    public static PropertyNavigator navigator()
    {
        return navigator;
    }
}
