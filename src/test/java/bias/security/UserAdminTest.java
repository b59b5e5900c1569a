package bias.security;

import static bias.security.LogonTest.act;
import static bias.security.LogonTest.addActiveUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.ApplicationConfigurationImpl;
import bias.test.TestBias;

/** User administration and the ACT import: the actions through the InputProcessor page. */
class UserAdminTest
{
    @Test
    void registeredUserLogsOnOnceActivatedAndKeepsItsProfile() throws Exception
    {
        Application app = TestBias.newApplication("usr");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        assertTrue(act(admin, "add_user", "_username", "fred1", "_password", "pw1", "up_email", "fred@x.example",
            "up_firstname", "Fred").matches("\\d+"));
        TestBias.Browser fred = new TestBias.Browser();
        assertTrue(fred.login(app, "fred1", "pw1").contains("not active"));
        assertEquals("ok", act(admin, "activate_user", "_username", "fred1"));
        assertEquals("ok", fred.login(app, "fred1", "pw1"));
        assertTrue(fred.get("/security/view.jsp").contains("email=[fred@x.example] firstname=[Fred]"));

        assertEquals("ok", act(fred, "update_user", "up_firstname", "Frederick"));
        assertTrue(fred.get("/security/view.jsp").contains("firstname=[Frederick]"));
        assertEquals("ok", act(admin, "update_user", "_username", "fred1", "up_lastname", "Bloggs"));

        assertTrue(act(fred, "change_password", "_password", "wrong", "_newpassword", "pw2").contains("Access denied"));
        assertEquals("ok", act(fred, "change_password", "_password", "pw1", "_newpassword", "pw2"));
        TestBias.Browser again = new TestBias.Browser();
        assertTrue(again.login(app, "fred1", "pw1").contains("Log-on failed"));
        assertEquals("ok", again.login(app, "fred1", "pw2"));
        String page = again.get("/security/view.jsp");
        assertTrue(page.contains("firstname=[Frederick]"), page);
        User stored = app.getRealm().getElementManager().getUser("fred1");
        app.getRealm().getElementManager().getUserAttributes(stored);
        assertEquals("Bloggs", stored.getProfile().get("lastname"));
    }

    @Test
    void addUserKeepsTheGivenCreationTime() throws Exception
    {
        Application app = TestBias.newApplication("ust");
        long created = 1000000000000L;
        app.getRealm().getElementManager().addUser(null, new User("old1"), "pw1", created);
        assertEquals(created, app.getRealm().getElementManager().getUser("old1").getCreated());
    }

    @Test
    void deleteUserKeepsTheAdministrator() throws Exception
    {
        Application app = TestBias.newApplication("usd");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "gone1", "pw1");
        assertTrue(admin.get("/security/view.jsp").contains("users=[admin;gone1;]"));
        assertEquals("ok", act(admin, "delete_user", "_username", "gone1"));
        assertEquals("ok", act(admin, "delete_user", "_username", "admin"));
        assertTrue(admin.get("/security/view.jsp").contains("users=[admin;]"));
        assertTrue(new TestBias.Browser().login(app, "gone1", "pw1").contains("Log-on failed"));
    }

    @Test
    void registrationRefusesBadNamesAddressesAndUsersOverTheLimit() throws Exception
    {
        Application app = TestBias.newApplication("usl");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        assertTrue(act(admin, "add_user", "_username", "abc", "_password", "p", "up_email", "a@x.example")
            .contains("The user name must be 4 to 16 characters long."));
        assertTrue(act(admin, "add_user", "_username", "ab cd", "_password", "p", "up_email", "a@x.example")
            .contains("a space or a comma"));
        assertTrue(act(admin, "add_user", "_username", "abcd", "_password", "p", "up_email", "nowhere")
            .contains("The e-mail address nowhere is not valid."));
        new File(app.getConfiguration().getPresentationDir(), "bias").mkdirs();
        ((ApplicationConfigurationImpl) app.getConfiguration()).setProperty(this, "maxusers", "1");
        assertTrue(act(admin, "add_user", "_username", "abcd", "_password", "p", "up_email", "a@x.example")
            .contains("No more users can be added: the limit is 1."));
        assertTrue(admin.get("/security/view.jsp").contains("users=[admin;]"));
    }

    @Test
    void sendPasswordFindsTheUserByPrincipal() throws Exception
    {
        Application app = TestBias.newApplication("usp");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "sue1", "pw1");
        String answer = act(admin, "send_password", "_principle", "up_email", "up_email", "nobody@x.example");
        assertTrue(answer.contains("Log-on failed"), answer);
        answer = act(admin, "send_password", "_principle", "up_email", "up_email", "sue1@x.example");
        // Found, the password goes on to the messaging service (the messaging tests follow it there).
        assertFalse(answer.contains("Log-on failed"), answer);
    }

    @Test
    void importActMakesUsersWithTheirProfileAttributes() throws Exception
    {
        Application app = TestBias.newApplication("act");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        String[] fields = new String[78];
        Arrays.fill(fields, "");
        fields[2] = "Acme";
        fields[26] = "jdoe";
        fields[54] = "Jane";
        fields[76] = "jane@acme.example";
        fields[77] = "1970-01-02";
        String export = String.join("\t", fields) + "\n";
        assertEquals("ok", admin.postFile("/ip.jsp", "file", "contacts.txt", export.getBytes(StandardCharsets.UTF_8),
            "actionid", "import_act").trim());
        User jane = app.getRealm().getElementManager().getUser("jdoe");
        app.getRealm().getElementManager().getUserAttributes(jane);
        assertEquals("Acme", jane.getProfile().get("Company"));
        assertEquals("Jane", jane.getProfile().get("FirstName"));
        assertEquals("jane@acme.example", jane.getProfile().get("email"));
        assertEquals("1970-01-02", jane.getProfile().get("Birthdate"));
        assertTrue(new TestBias.Browser().login(app, "jdoe", "password").contains("Log-on failed"), "no fixed password");
        assertEquals("ok", new TestBias.Browser().login(app, "jdoe", app.getRealm().getElementManager().getPassword("jdoe")));
    }
}
