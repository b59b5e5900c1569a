/*
 * Checks elections in fresh applications: VotingService creates, lists, counts and kills
 * elections, the election page renders a voting form, and posting to action.jsp casts a vote as
 * the logged-in admin. Open and close times are offsets from now, which selects whether an
 * election is open. A voter is counted once, and closed or killed elections refuse votes or cannot
 * be found.
 */
package bias.app.elections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** Elections kept by the voting service, shown by the election tag, voted on through action.jsp. */
class ElectionTest
{
    /**
     * opens and closes are milliseconds from now, and negative values lie in the past; the
     * candidates have the ids baker and se.
     */
    private static int newElection(VotingService voting, long opens, long closes) throws Exception
    {
        OnlineElection election = new OnlineElection();
        election.setInformation("What's your occupation");
        election.setDateOpen(new Date(System.currentTimeMillis() + opens));
        election.setDateClose(new Date(System.currentTimeMillis() + closes));
        election.addCandidate(new ElectionCandidate("baker", "Baker"));
        election.addCandidate(new ElectionCandidate("se", "Software engineer"));
        return voting.newElection(election);
    }

    /**
     * The login answer is not checked here.
     */
    private static TestBias.Browser logon(Application app) throws Exception
    {
        TestBias.Browser browser = new TestBias.Browser();
        browser.login(app, "admin", "password");
        return browser;
    }

    @Test
    void voteFromTheElectionFormIsCountedOnce() throws Exception
    {
        Application app = TestBias.newApplication("el");
        VotingService voting = app.getServices().getVotingService();
        // Opened a minute ago, it closes in an hour, so it is open.
        int id = newElection(voting, -60000, 3600000);
        TestBias.Browser browser = logon(app);

        String form = browser.get("/people/election.jsp", "name", String.valueOf(id));
        // Each candidate is a radio input in the group "election" plus the id, with the candidate
        // id as its value.
        assertTrue(form.contains("<form action=\"../action.jsp\" method=\"post\">")
            && form.contains("name=\"election\" value=\"" + id + "\"")
            && form.contains("What's your occupation")
            && form.contains("value=\"baker\" name=\"election" + id + "\" />&nbsp;Baker"), form);

        assertTrue(voting.canVote("admin"));
        // link=vote selects the voting action, and the chosen candidate is sent under the same
        // group name the form uses.
        String answer = browser.post("/action.jsp", "link", "vote", "election", String.valueOf(id), "election" + id, "baker");
        assertTrue(answer.contains("Your vote has been counted."), answer);
        assertFalse(voting.canVote("admin"));

        // A second vote by the same user is refused, so the counts stay at one for baker and zero
        // for se.
        answer = browser.post("/action.jsp", "link", "vote", "election", String.valueOf(id), "election" + id, "se");
        assertTrue(answer.contains("Your vote was not counted: Vote already cast"), answer);

        OnlineElection stored = voting.getElection(String.valueOf(id));
        assertEquals(1, stored.getCandidate("baker").getVotes());
        assertEquals(0, stored.getCandidate("se").getVotes());
        assertEquals(1, stored.getTotalVotes());
    }

    @Test
    void openElectionsAreListedAndClosedOnesRefuseVotes() throws Exception
    {
        Application app = TestBias.newApplication("el");
        VotingService voting = app.getServices().getVotingService();
        int open = newElection(voting, -60000, 3600000);
        // Opened two hours ago and closed an hour ago, so it is neither listed as open nor allowed
        // to take votes.
        int closed = newElection(voting, -7200000, -3600000);

        OnlineElectionList list = voting.getOpenElections();
        assertEquals(1, list.size());
        assertEquals(open, list.get(0).getId());
        assertEquals("Software engineer", list.get(0).getCandidate("se").getDescription());
        assertThrows(Exception.class, () -> voting.castVote(closed, "baker", "admin"));
    }

    @Test
    void unknownOrKilledElectionIsNotFound() throws Exception
    {
        Application app = TestBias.newApplication("el");
        VotingService voting = app.getServices().getVotingService();
        int id = newElection(voting, -60000, 3600000);
        // The election is killed after a vote has been cast, and afterwards it is not found
        // through the service or the page.
        voting.castVote(id, "se", "admin");
        voting.killElection(id);

        assertThrows(Exception.class, () -> voting.getElection(String.valueOf(id)));
        assertThrows(Exception.class, () -> voting.castVote(id, "se", "other"));
        TestBias.Browser browser = logon(app);
        browser.get("/people/election.jsp", "name", String.valueOf(id));
        // The page answers with status 500 for an election that no longer exists.
        assertEquals(500, browser.status);
    }
}
