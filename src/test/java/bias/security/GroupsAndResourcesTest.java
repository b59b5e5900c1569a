package bias.security;

import static bias.security.LogonTest.act;
import static bias.security.LogonTest.addActiveUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.p13n.PersonalizationService;
import bias.test.TestBias;
import com.caldelin.bias.impl.SimplePersonalizationRule;
import com.caldelin.bias.security.RealmElementManagerImpl;
import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

/** Groups, and resources with their permissions, assertresource and personalization, through pages. */
class GroupsAndResourcesTest
{
    @Test
    void groupsAndTheirMembers() throws Exception
    {
        Application app = TestBias.newApplication("grp");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "gina1", "pw1");
        assertTrue(act(admin, "add_group", "_groupname", "staff", "_description", "Staff").matches("\\d+"));
        assertEquals("ok", act(admin, "add_user_to_group", "_username", "gina1", "_groupname", "staff"));
        String page = admin.get("/security/view.jsp", "ingroup", "staff", "member", "gina1");
        assertTrue(page.contains("users=[gina1;]") && page.contains("groups=[staff;]"), page);

        assertEquals("ok", act(admin, "remove_user_from_group", "_username", "gina1", "_groupname", "staff"));
        assertTrue(admin.get("/security/view.jsp", "ingroup", "staff").contains("users=[]"));
        assertEquals("ok", act(admin, "delete_group", "_groupname", "staff"));
        assertTrue(admin.get("/security/view.jsp").contains("groups=[admin;]"));
    }

    @Test
    void theAdminGroupAndItsAdministratorStay() throws Exception
    {
        Application app = TestBias.newApplication("gra");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        assertTrue(act(admin, "delete_group", "_groupname", "admin").contains("Access denied"));
        assertTrue(act(admin, "remove_user_from_group", "_username", "admin", "_groupname", "admin").contains("Access denied"));
        assertTrue(admin.get("/security/view.jsp", "ingroup", "admin").contains("users=[admin;]"));

        // each refused removal gives its database connection back
        long before = connections();
        for (int i = 0; i < 10; i++)
            act(admin, "remove_user_from_group", "_username", "admin", "_groupname", "admin");
        assertTrue(connections() - before < 5);
    }

    /** The open connections to the database. */
    static long connections() throws Exception
    {
        PooledConnection pc = DataSourceManager.get(GroupsAndResourcesTest.class, "logonservice");
        PreparedStatement ps = pc.prepareStatement("SELECT count(*) FROM pg_stat_activity WHERE datname = current_database()");
        ResultSet rs = ps.executeQuery();
        rs.next();
        long result = rs.getLong(1);
        DataSourceManager.release(pc, ps, rs);
        return result;
    }

    @Test
    void permissionsDecideWhatAssertresourceShows() throws Exception
    {
        Application app = TestBias.newApplication("res");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "rita1", "pw1");
        act(admin, "add_group", "_groupname", "readers");
        act(admin, "add_user_to_group", "_username", "rita1", "_groupname", "readers");
        assertTrue(act(admin, "add_resource", "_resourcename", "files", "_description", "Files").matches("\\d+"));
        assertTrue(admin.get("/security/view.jsp").contains("files;"));

        TestBias.Browser rita = new TestBias.Browser();
        rita.login(app, "rita1", "pw1");
        assertTrue(rita.get("/security/view.jsp", "res", "files").contains("read=[] write=[] protected=[yes]"));
        assertEquals("ok", act(admin, "assign_permission", "_resourcename", "files", "_groupname", "readers", "_permission", "read"));
        assertTrue(rita.get("/security/view.jsp", "res", "files").contains("read=[yes] write=[]"));
        assertEquals("ok", act(admin, "assign_permission", "_resourcename", "files", "_groupname", "readers", "_permission", "write"));
        assertTrue(rita.get("/security/view.jsp", "res", "files").contains("read=[yes] write=[yes]"));
        assertEquals("ok", act(admin, "assign_permission", "_resourcename", "files", "_groupname", "readers",
            "_permission", "readandwrite", "_grant", "false"));
        assertTrue(rita.get("/security/view.jsp", "res", "files").contains("read=[] write=[]"));
        assertTrue(act(admin, "assign_permission", "_resourcename", "files", "_groupname", "readers", "_permission", "all")
            .contains("There is no permission named all."));

        RealmElementManagerImpl rem = (RealmElementManagerImpl) app.getRealm().getElementManager();
        Resource other = rem.addResource(null, "others");
        other.setName("files");
        assertThrows(Exception.class, () -> rem.updateResource(null, other));
        assertEquals("others", rem.getResourceById(other.getId()).getName());

        assertEquals("ok", act(admin, "delete_resource", "_resourcename", "files"));
        String page = rita.get("/security/view.jsp", "res", "files");
        assertTrue(!page.contains("files;") && page.contains("read=[yes] write=[yes] protected=[]"), page);
    }

    @Test
    void protectAndUnprotectAStream() throws Exception
    {
        Application app = TestBias.newApplication("prt");
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        act(admin, "create_stream", "_heading", "news");
        assertEquals("news", act(admin, "protect", "_streamname", "news"));
        assertTrue(admin.get("/security/view.jsp", "res", "news").contains("protected=[yes]"));
        assertEquals("ok", act(admin, "unprotect", "_streamname", "news"));
        assertTrue(admin.get("/security/view.jsp", "res", "news").contains("protected=[]"));
    }

    @Test
    void personalizationShowsItsBodyWhenTheRuleHolds() throws Exception
    {
        Application app = TestBias.newApplication("pzn");
        Path rules = Path.of(app.getConfiguration().getResourceDir(), "p13n.properties");
        Files.writeString(rules, "happy.property=firstname\nhappy.result=fred\n", StandardCharsets.ISO_8859_1);
        TestBias.Browser admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        addActiveUser(admin, "fred1", "pw1", "up_firstname", "Fred");
        addActiveUser(admin, "bill1", "pw1", "up_firstname", "Bill");
        TestBias.Browser fred = new TestBias.Browser();
        fred.login(app, "fred1", "pw1");
        assertTrue(fred.get("/security/view.jsp", "rule", "HAPPY").contains("rule=[yes] notrule=[]"));
        TestBias.Browser bill = new TestBias.Browser();
        bill.login(app, "bill1", "pw1");
        assertTrue(bill.get("/security/view.jsp", "rule", "happy").contains("rule=[] notrule=[yes]"));
        assertTrue(fred.get("/security/view.jsp", "rule", "sad").contains("rule=[] notrule=[yes]"));

        PersonalizationService p13n = app.getServices().getPersonalizationService();
        SimplePersonalizationRule bills = new SimplePersonalizationRule();
        bills.setName("bills");
        bills.setProperty("firstname");
        bills.setResult("bill");
        p13n.addRule(bills);
        assertTrue(bill.get("/security/view.jsp", "rule", "bills").contains("rule=[yes]"));
        assertTrue(Files.readString(rules, StandardCharsets.ISO_8859_1).contains("bills.result=bill"));
        p13n.deleteRule(0);
        assertEquals(1, p13n.getRules().size());
        assertEquals("happy", p13n.getRules().get(0).getName());
        assertFalse(Files.readString(rules, StandardCharsets.ISO_8859_1).contains("bills"));
    }
}
