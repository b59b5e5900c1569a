/*
 * Adds, repeats and removes buddies through BuddyManagerService on a new application, then checks
 * that a page seen by the logged-on user lists the result.
 */
package bias.app.buddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** The buddy manager keeps a user's buddies; the buddies query lists them. */
class BuddiesTest
{
    @Test
    void buddiesAreKeptListedAndRemoved() throws Exception
    {
        Application app = TestBias.newApplication("bu");
        BuddyManagerService buddies = app.getServices().getBuddyManagerService();
        assertTrue(buddies.getBuddies("admin").isEmpty());
        buddies.makeBuddy("admin", "ann");
        buddies.makeBuddy("admin", "bob");
        // Adding ann again must neither fail nor add an entry, so after bob is removed only ann
        // remains.
        buddies.makeBuddy("admin", "ann");
        buddies.removeBuddy("admin", "bob");
        assertEquals(Set.of("ann"), buddies.getBuddies("admin"));

        TestBias.Browser browser = new TestBias.Browser();
        browser.login(app, "admin", "password");
        // The page is fetched after logon; ann must appear as a list item, and bob must not appear
        // anywhere on the page.
        String page = browser.get("/people/buddies.jsp");
        assertTrue(page.contains("<li>ann</li>"), page);
        assertFalse(page.contains("bob"), page);
    }
}
