package bias.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** The login and logout actions, WebHelper.logon, who is online and the userinfo tag, through pages. */
class LogonTest
{
    /** Runs an action on the InputProcessor page, in the application of the browser's session (its answer, trimmed). */
    static String act(TestBias.Browser b, String actionid, String... params) throws Exception
    {
        String[] all = new String[params.length + 2];
        all[0] = "actionid";
        all[1] = actionid;
        System.arraycopy(params, 0, all, 2, params.length);
        return b.post("/ip.jsp", all).trim();
    }

    /** The logged-on admin registers a user (e-mail name@x.example) and activates it. */
    static void addActiveUser(TestBias.Browser admin, String name, String password, String... profile) throws Exception
    {
        String[] all = new String[profile.length + 6];
        all[0] = "_username";
        all[1] = name;
        all[2] = "_password";
        all[3] = password;
        all[4] = "up_email";
        all[5] = name + "@x.example";
        System.arraycopy(profile, 0, all, 6, profile.length);
        assertTrue(act(admin, "add_user", all).matches("\\d+"));
        assertEquals("ok", act(admin, "activate_user", "_username", name));
    }

    @Test
    void loginShowsTheUserAndWhoIsOnlineUntilLogout() throws Exception
    {
        Application app = TestBias.newApplication("lgn");
        TestBias.Browser admin = new TestBias.Browser();
        assertTrue(admin.get("/security/view.jsp").contains("user=[nobody]"));
        assertEquals("ok", admin.login(app, "admin", "password"));
        String page = admin.get("/security/view.jsp", "who", "admin");
        assertTrue(page.contains("user=[admin] email=[" + app.getName() + "@test.example]"), page);
        assertTrue(page.contains("online=[true]") && page.contains("loggedin=[admin;]"), page);

        addActiveUser(admin, "fred1", "pw1");
        TestBias.Browser fred = new TestBias.Browser();
        assertEquals("ok", fred.login(app, "fred1", "pw1"));
        page = fred.get("/security/view.jsp", "who", "admin");
        assertTrue(page.contains("user=[fred1]") && page.contains("online=[true]"), page);
        assertTrue(page.contains("loggedin=[admin;fred1;]") || page.contains("loggedin=[fred1;admin;]"), page);

        assertEquals("ok", act(admin, "logout"));
        assertTrue(admin.get("/security/view.jsp").contains("user=[nobody]"));
        page = fred.get("/security/view.jsp", "who", "admin");
        assertTrue(page.contains("online=[false]") && page.contains("loggedin=[fred1;]"), page);
    }

    @Test
    void loginByPrincipalTakesTheProfileAttributeNamedAfterUp() throws Exception
    {
        Application app = TestBias.newApplication("lgp");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "pat1", "pw1");
        TestBias.Browser pat = new TestBias.Browser();
        assertEquals("ok", pat.post("/ip.jsp", "actionid", "login", "_application", app.getName(),
            "_principle", "up_email", "up_email", "pat1@x.example", "_password", "pw1").trim());
        assertTrue(pat.get("/security/view.jsp").contains("user=[pat1]"));
    }

    @Test
    void wrongPasswordAndInactiveAccountAreRefused() throws Exception
    {
        Application app = TestBias.newApplication("lgr");
        TestBias.Browser b = new TestBias.Browser();
        String page = b.login(app, "admin", "wrong");
        assertTrue(page.contains("Log-on failed") && page.contains("The user name or the password is wrong."), page);
        assertTrue(b.get("/security/view.jsp").contains("user=[nobody]"));

        b.login(app, "admin", "password");
        act(b, "add_user", "_username", "carl1", "_password", "pw1", "up_email", "carl@x.example");
        page = new TestBias.Browser().login(app, "carl1", "pw1");
        assertTrue(page.contains("Access denied") && page.contains("The account of carl1 is not active."), page);
    }

    private static String get(HttpClient client, String path) throws Exception
    {
        return client.send(HttpRequest.newBuilder(URI.create(TestBias.web() + path)).build(), BodyHandlers.ofString()).body().trim();
    }

    @Test
    void logonGivesTheSessionANewId() throws Exception
    {
        Application app = TestBias.newApplication("lgs");
        String[][] logons = {{"/ip.jsp?actionid=login&_application=" + app.getName() + "&_username=admin&_password=password", "ok"},
            {"/security/logon.jsp?application=" + app.getName() + "&username=admin&password=password", "admin"}};
        for (String[] logon : logons)
        {
            CookieManager cookies = new CookieManager();
            HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
            get(client, "/security/view.jsp");
            String before = cookies.getCookieStore().getCookies().get(0).getValue();
            assertEquals(logon[1], get(client, logon[0]));
            assertFalse(cookies.getCookieStore().getCookies().get(0).getValue().equals(before), logon[0]);
            assertEquals(logon[1], get(client, logon[0]), "once more in the same session");
            String page = get(client, "/security/view.jsp");
            assertTrue(page.contains("user=[admin]") && page.contains("loggedin=[admin;]"), page);
            get(client, "/ip.jsp?actionid=logout");
        }
    }

    @Test
    void webHelperLogonFromAPage() throws Exception
    {
        Application app = TestBias.newApplication("lgw");
        TestBias.Browser b = new TestBias.Browser();
        assertEquals("admin", b.get("/security/logon.jsp", "application", app.getName(), "username", "admin", "password", "password").trim());
        assertTrue(b.get("/security/view.jsp").contains("user=[admin]"));
        b.get("/security/logon.jsp", "application", app.getName(), "username", "admin", "password", "wrong");
        assertEquals(500, b.status);
    }
}
