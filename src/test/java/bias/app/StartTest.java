/*
 * JUnit tests of starting BIAS: loading the host application, the licence check in InitServlet, an
 * unreachable database, creating applications through TestBias or a separate registration command,
 * the admin password, removing applications and refusing a web address. The tests share static
 * BIAS state and configuration, so those that change either restore the defaults before finishing.
 */
package bias.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import bias.jsp.InitServlet;
import bias.test.TestBias;
import com.vaultagemedia.apputils.config.Configuration;

/** The start, and an application created from the command line. */
class StartTest
{
    @Test
    void startLoadsHostAndItsRoot() throws Exception
    {
        TestBias.init();
        Application host = BIAS.getHostApplication();
        assertEquals("host", host.getName());
        assertEquals("admin", host.getRealm().getElementManager().getAdminUser().getName());
        assertTrue(BIAS.getFormatter().formatMessage(68, "x").startsWith("Starting with x"), "the message file is loaded");
    }

    @Test
    void licenceIsRefusedAfterStart() throws Exception
    {
        TestBias.init();
        Throwable refused = new InitServlet().init(new BIASConfiguration());
        assertNotNull(refused, "the stand-in never accepts a licence");
        assertNotNull(BIAS.getHostApplication(), "host is loaded before the licence check");
        // Loading again leaves the shared state as the other tests expect after the refused init.
        TestBias.init();
    }

    @Test
    void unreachableDatabaseIsReportedAfterTheWait() throws Throwable
    {
        TestBias.init();
        Properties ini = new Properties();
        try (var in = Files.newInputStream(new File(TestBias.INI).toPath()))
        {
            ini.load(in);
        }
        // Only the logon database address changes, to one the test expects to be unreachable,
        // together with a wait of 0 so no retry time is allowed.
        ini.setProperty("database.logonservice.address", "jdbc:postgresql://127.0.0.1:1/bias");
        ini.setProperty("database.waitfor", "0");
        File bad = File.createTempFile("bias-down", ".ini");
        try (FileWriter out = new FileWriter(bad, StandardCharsets.UTF_8))
        {
            ini.store(out, null);
        }
        try
        {
            BIASConfiguration.init(bad.getPath());
            long start = System.currentTimeMillis();
            assertThrows(SQLException.class, () -> BIAS.init(new BIASConfiguration()));
            assertTrue(System.currentTimeMillis() - start < 10000, "no retry once the wait has passed");
        }
        finally
        {
            // The finally block restores the original ini and reloads BIAS even when an assertion
            // fails, then deletes the temporary file.
            BIASConfiguration.init(TestBias.INI);
            BIAS.init(new BIASConfiguration());
            bad.delete();
        }
    }

    @Test
    void registrationCommandIsRefusedPastTheLicenceLimit() throws Exception
    {
        // The command runs no licence check, so its limit stays 0: with host and one more
        // application it is past the limit, and refused.
        TestBias.newApplication("pre");
        String name = TestBias.uniqueName("reg");
        // The command runs in a fresh JVM with the test's own java and class path, so it starts
        // BIAS apart from this test; its arguments are the ini path, application name, domain,
        // admin user and admin email.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "com.caldelin.bias.impl.ApplicationRegistrationImpl",
            TestBias.INI, name, name + ".test.example", "admin", "admin@" + name + ".example")
            .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit status 1 and message 76 formatted with 0 show the refusal; the combined output
        // serves as the failure text for each assertion.
        assertEquals(1, p.waitFor(), out);
        assertTrue(out.contains(BIAS.getFormatter().formatMessage(76, "0")), out);
        // The refused application must not be visible to this process either.
        assertThrows(Exception.class, () -> BIAS.getApplication(name));
    }

    @Test
    void applicationMadeBehindTheLicenceCheckLoads() throws Exception
    {
        Application app = TestBias.newApplication("reg");
        assertEquals("test.example", app.getDomain());
        // The admin created with the application logs on with password, and a wrong password
        // throws.
        assertEquals("admin", app.getRealm().getAuthentication().authenticate("admin", "password").getName());
        assertThrows(Exception.class, () -> app.getRealm().getAuthentication().authenticate("admin", "wrong"));
    }

    @Test
    void theAdminPasswordIsTheIniSetting() throws Exception
    {
        TestBias.init();
        // The setting goes into the shared configuration and is put back to password in finally,
        // the value the other tests log on with.
        Configuration.navigator().getProperties().setProperty("bias.adminpassword", "harbour");
        try
        {
            Application app = TestBias.newApplication("pwd");
            assertEquals("admin", app.getRealm().getAuthentication().authenticate("admin", "harbour").getName());
        }
        finally
        {
            Configuration.navigator().getProperties().setProperty("bias.adminpassword", "password");
        }
    }

    @Test
    void onlyTheRootPasswordRemovesAnApplication() throws Exception
    {
        String name = TestBias.newApplication("rem").getName();
        ApplicationRegistration registration = BIAS.getApplicationRegistration();
        // A wrong password must throw and leave the application registered; only the correct one
        // removes it.
        assertThrows(Exception.class, () -> registration.removeApplication(name, "wrong"));
        assertEquals(name, registration.getApplication(name).getName());
        registration.removeApplication(name, "password");
        assertThrows(Exception.class, () -> registration.getApplication(name));
    }

    @Test
    void addressWithoutADotIsRefused() throws Exception
    {
        TestBias.init();
        Application app = new Application();
        app.setName("nodot");
        Exception ex = assertThrows(Exception.class, () -> app.setUrl("localhost"));
        // The whole exception message must equal message 62 formatted with the application name
        // and the refused address.
        assertEquals(BIAS.getFormatter().formatMessage(62, "nodot", "localhost"), ex.getMessage());
    }
}
