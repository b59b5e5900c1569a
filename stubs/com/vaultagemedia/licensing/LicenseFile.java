/* Stand-in for the outside library com.vaultagemedia.licensing: only the members BIAS calls. */
package com.vaultagemedia.licensing;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A licence file in properties format: "<edition>.<name>=<value>" for each product edition.
 */
public class LicenseFile
{
    private final Properties properties = new Properties();

    /**
     * @param path the licence file.
     * @throws IOException if the file cannot be read.
     */
    public void load(String path) throws IOException
    {
        InputStream in = new FileInputStream(path);
        try
        {
            properties.load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @return the licence of the edition, with the properties the file gives it.
     */
    public ProductLicense getProductLicense(String edition)
    {
        Properties result = new Properties();
        String prefix = edition + ".";
        for (String name : properties.stringPropertyNames())
        {
            if (name.startsWith(prefix))
            {
                result.setProperty(name.substring(prefix.length()), properties.getProperty(name));
            }
        }
        return new ProductLicense(edition, result);
    }
}
