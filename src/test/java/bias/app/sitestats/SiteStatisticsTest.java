/*
 * Logs users on through fresh browsers and checks that the site statistics service counts only
 * successful logons made after a start time, both overall and for one user.
 */
package bias.app.sitestats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.security.User;
import bias.test.TestBias;
import com.caldelin.bias.impl.SiteStatisticsServiceImpl;

/** Logons counted from the user activity log, for everyone and for one user. */
class SiteStatisticsTest
{
    @Test
    void logonsSinceADateAreCounted() throws Exception
    {
        Application app = TestBias.newApplication("ss");
        User ann = new User();
        ann.setName("ann");
        app.getRealm().getElementManager().addUser(null, ann, "secret");
        // The start is one second before now on the application's own clock, so the logons that
        // follow all fall after it.
        Date start = new Date(app.getClock().currentTimeMillis() - 1000);
        logon(app, "admin", "password");
        logon(app, "admin", "password");
        logon(app, "ann", "secret");
        // This logon fails, so only three of the four attempts are counted.
        logon(app, "ann", "wrong");

        SiteStatisticsService stats = app.getServices().getSiteStatisticsService();
        assertEquals(3, stats.getLogonsSince(start));
        // getUserLogons is reached through the implementation class, hence the cast.
        assertEquals(2, ((SiteStatisticsServiceImpl) stats).getUserLogons("admin", start));
        // A start one minute ahead of the clock must count nothing.
        assertEquals(0, stats.getLogonsSince(new Date(app.getClock().currentTimeMillis() + 60000)));
    }

    private static void logon(Application app, String user, String password) throws Exception
    {
        new TestBias.Browser().login(app, user, password);
    }
}
