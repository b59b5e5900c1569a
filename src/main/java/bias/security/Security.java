/*
 * Finds and caches one Realm per realm name. getRealm checks a static map first. On a miss it
 * takes a class name from getRealmProviderName, builds the realm by reflection, initialises it and
 * stores it.
 */
package bias.security;

import bias.app.BIAS;
import bias.app.BIASConfiguration;

import java.util.HashMap;

public class Security 
{
    private static HashMap<String,Realm> realms = new HashMap<String,Realm>();
    

    /**
     * Any failure reading the configuration is treated as an unset property and falls back to
     * RealmImpl. The values db and ldap are mapped to class names, and any other value is used as
     * a class name as it stands.
     */
    private static String getRealmProviderName(String realmname) throws Exception 
    {
        String provider = null;
        try 
        {
            BIAS.getConfiguration();
            provider = BIASConfiguration.getProperty("security.realm." + realmname);
        }
        catch (Exception e)
        {
            // assume it was not found.
        }
        
        if (provider == null)
        {
            provider = "com.caldelin.bias.security.RealmImpl";
        }
        else if (provider.equalsIgnoreCase("db"))
        {
            provider = "com.caldelin.bias.security.RealmImpl";
        }
        else if (provider.equalsIgnoreCase("ldap"))
        {
            provider = "com.caldelin.bias.security.ADRealmImpl";
        }
            
        return provider;
    }
    
    public static Realm getRealm(String name) throws Exception {
        Realm result = realms.get(name);
        if (result == null) {
            // The class needs a public no-argument constructor and must implement Realm. The realm
            // is stored only after init returns, so a realm whose init throws is not cached and is
            // built again on the next call.
            result = (Realm)Class.forName(getRealmProviderName(name)).newInstance();
            result.init(name);
            realms.put(name,result);
        }
        return result;
    }
}
