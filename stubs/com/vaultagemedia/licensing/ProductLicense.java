/* Stand-in for the outside library com.vaultagemedia.licensing: only the members BIAS calls. */
package com.vaultagemedia.licensing;

import java.security.GeneralSecurityException;
import java.util.Properties;

/**
 * The licence of one product edition.
 */
public class ProductLicense
{
    private final String edition;
    private final Properties properties;

    ProductLicense(String edition, Properties properties)
    {
        this.edition = edition;
        this.properties = properties;
    }

    /**
     * Checks the licence. This stand-in cannot verify a licence, so it accepts none: it always
     * throws, whatever the file, key, settings or date.
     *
     * @throws GeneralSecurityException always.
     */
    public void validate() throws GeneralSecurityException
    {
        throw new GeneralSecurityException("licence for " + edition + " is not valid");
    }

    /**
     * @return the value the licence file gives the name, or null.
     */
    public String getProperty(String name)
    {
        return properties.getProperty(name);
    }
}
