/*
 * Starts an in-memory LDAP directory holding a bind account, three users and a group named after
 * the application. It then writes ldap realm settings, keyed by that name, into the loaded
 * configuration and registers the application. The tests log users on through the browser helper
 * and read who they are on the view page. setUp writes the settings before the application is
 * registered, and the first test checks that the registered application has the ldap realm.
 */
package bias.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.caldelin.bias.impl.ApplicationRegistrationImpl;
import com.caldelin.bias.security.ADRealmImpl;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.vaultagemedia.apputils.config.Configuration;

import bias.app.Application;
import bias.app.BIAS;
import bias.test.TestBias;

/**
 * An application whose realm is ldap logs on the users of its directory group. An in-memory LDAP
 * server stands in for Active Directory; the realm's settings go into the loaded configuration for
 * this application's name only.
 */
class ADRealmTest
{
    static InMemoryDirectoryServer directory;
    static Application app;

    @BeforeAll
    static void setUp() throws Exception
    {
        // Prepares the test platform before a unique name is drawn or the configuration is read.
        TestBias.init();
        String name = TestBias.uniqueName("ad");
        String users = "ou=users,dc=example,dc=com";
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener take any free port, which getListenPort reads later.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // A null schema turns off schema checks, so the entries below need no full schema.
        config.setSchema(null);
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: " + users, "objectClass: organizationalUnit", "ou: users");
        // The account the realm binds with, set below as the logon service username.
        directory.add("dn: cn=bias," + users, "objectClass: person", "cn: bias", "sn: bias", "userPassword: secret");
        directory.add("dn: cn=admin," + users, "objectClass: inetOrgPerson", "cn: admin", "sn: Admin", "givenName: Ann",
            "uid: admin", "mail: admin@example.com", "userPassword: adminpw");
        directory.add("dn: cn=Jane Doe," + users, "objectClass: inetOrgPerson", "cn: Jane Doe", "sn: Doe", "givenName: Jane",
            "uid: jane", "mail: jane@example.com", "title: Clerk", "userPassword: janepw");
        // Has a password but is not a member of the group.
        directory.add("dn: cn=Bob Out," + users, "objectClass: inetOrgPerson", "cn: Bob Out", "sn: Out", "uid: bob",
            "userPassword: bobpw");
        // The group the realm checks is named after the application and lists only two of the
        // users.
        directory.add("dn: cn=" + name + ",dc=example,dc=com", "objectClass: groupOfNames", "cn: " + name,
            "member: cn=admin," + users, "member: cn=Jane Doe," + users);
        // Must listen before getListenPort is read for the address setting.
        directory.startListening();

        Properties ini = Configuration.navigator().getProperties();
        // Keyed by the application's name, so other test applications keep their own realm.
        ini.setProperty("security.realm." + name, "ldap");
        ini.setProperty("ldap.logonservice.address", "127.0.0.1:" + directory.getListenPort());
        ini.setProperty("ldap.logonservice.userpath", users);
        ini.setProperty("ldap.logonservice.username", "bias");
        ini.setProperty("ldap.logonservice.password", "secret");
        // Users log on by their uid value, not by cn.
        ini.setProperty("ldap.logonservice.usernamestoragevar." + name, "uid");
        ini.setProperty("ldap.logonservice.appusergrouppath." + name, "cn=" + name + ",dc=example,dc=com");

        Application made = new Application();
        made.setName(name);
        made.setDescription("Directory " + name);
        made.setUrl(name + ".test.example");
        ((ApplicationRegistrationImpl) BIAS.getApplicationRegistration()).newApplication(made, "admin", name + "@test.example");
        app = BIAS.getApplication(name);
    }

    @AfterAll
    static void tearDown()
    {
        // true also closes open client connections.
        directory.shutDown(true);
    }

    @Test
    void membersOfTheApplicationGroupLogOnWithTheirDirectoryPassword() throws Exception
    {
        assertTrue(app.getRealm() instanceof ADRealmImpl);
        TestBias.Browser jane = new TestBias.Browser();
        assertEquals("ok", jane.login(app, "jane", "janepw"));
        String page = jane.get("/security/view.jsp");
        assertTrue(page.contains("user=[jane] email=[jane@example.com] firstname=[Jane]"), page);
        // The user list holds the group's members only; the user outside the group is not listed.
        assertTrue(page.contains("users=[admin;jane;]"), page);

        TestBias.Browser byName = new TestBias.Browser();
        // Logs on through ip.jsp, naming the principal field up_name instead of using the helper.
        assertEquals("ok", byName.post("/ip.jsp", "actionid", "login", "_application", app.getName(),
            "_principle", "up_name", "up_name", "jane", "_password", "janepw").trim());
        assertTrue(byName.get("/security/view.jsp").contains("user=[jane]"));
    }

    @Test
    void wrongPasswordsAndUsersOutsideTheGroupAreRefused() throws Exception
    {
        TestBias.Browser b = new TestBias.Browser();
        assertTrue(b.login(app, "jane", "wrong").contains("Access denied"));
        // A correct directory password is still refused for a user outside the group.
        assertTrue(b.login(app, "bob", "bobpw").contains("Access denied"));
        // After both refusals the session has no user.
        assertTrue(b.get("/security/view.jsp").contains("user=[nobody]"));
    }
}
