/*
 * Runs the returning officer service on a new application. Two realm users are enrolled in a
 * session that lasts one hour. The test records one user's return, counts it, resets it and then
 * deletes the session. A second test checks that a session name of eight characters is refused.
 */
package bias.app.returningofficer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.security.Resource;
import bias.security.User;
import bias.security.UserList;
import bias.test.TestBias;

/** Returning officer sessions, who has returned, and the statistics. */
class ReturningOfficerTest
{
    @Test
    void returnsAreRecordedAndCounted() throws Exception
    {
        Application app = TestBias.newApplication("ro");
        ReturningOfficerService officer = app.getServices().getReturningOfficerService();
        UserList users = new UserList();
        for (String name : new String[] {"ann", "bob"})
        {
            User user = new User();
            user.setName(name);
            app.getRealm().getElementManager().addUser(null, user, "secret");
            // Each user is read back after it is added, so the list holds users carrying the ids
            // the realm gave them, and addUsers and the statistics use those ids.
            users.add(app.getRealm().getElementManager().getUser(name));
        }
        int ann = users.get(0).getId();
        Resource session = new Resource();
        session.setName("tax");
        // The end comes 3600000 ms, one hour, after the start.
        int id = officer.newSession(session, new Date(), new Date(System.currentTimeMillis() + 3600000));
        officer.addUsers(users, id);
        assertEquals(id, officer.getSession("tax").getId());
        assertEquals(1, officer.getSessions().size());
        assertEquals(1, officer.getSessions(ann).size());

        assertFalse(officer.hasReturned(id, ann));
        officer.makeReturn(id, ann);
        assertTrue(officer.hasReturned(id, ann));
        ReturnableSessionStatistics stats = officer.getStatistics(id);
        // Two users are enrolled and one has returned, so one return is made and one remains.
        assertEquals(1, stats.getReturnsMade());
        assertEquals(1, stats.getReturnsRemaining());
        assertEquals("ann", stats.getReturnedUsers().get(0).getName());

        officer.resetReturn(id, ann);
        assertFalse(officer.hasReturned(id, ann));
        // The reset clears ann's return, but the total stays at 2, the number of enrolled users.
        assertEquals(2, officer.getStatistics(id).getReturnsTotal());

        officer.deleteSession(id);
        assertEquals(0, officer.getSessions().size());
    }

    @Test
    void sessionNameOverSevenCharactersIsRefused() throws Exception
    {
        Application app = TestBias.newApplication("ro");
        Resource session = new Resource();
        session.setName("eightchr");
        // The name has eight characters, one more than seven; any exception counts as a refusal.
        assertThrows(Exception.class, () -> app.getServices().getReturningOfficerService().newSession(session, new Date(), new Date()));
    }
}
