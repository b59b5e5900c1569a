/* Stand-in for the outside library com.vaultagemedia.apputils.config: only the members BIAS calls. */
package com.vaultagemedia.apputils.config;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Gives access to a set of properties.
 */
public class PropertyNavigator
{
    private final Properties properties;

    PropertyNavigator()
    {
        properties = new Properties();
    }

    /**
     * Loads the properties of a file.
     *
     * @param path a file in java.util.Properties format.
     * @throws IOException if the file cannot be read.
     */
    public PropertyNavigator(String path) throws IOException
    {
        properties = CopyUtils.loadProperties(new File(path));
    }

    /**
     * @return the property set itself (not a copy), so changes to it are kept.
     */
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * @param prefix the start of the keys wanted.
     * @return a new set with the properties whose key starts with the prefix, under their full keys.
     */
    public Properties startingWith(String prefix)
    {
        Properties result = new Properties();
        synchronized (properties)
        {
            for (String name : properties.stringPropertyNames())
            {
                if (name.startsWith(prefix))
                {
                    result.setProperty(name, properties.getProperty(name));
                }
            }
        }
        return result;
    }
}
