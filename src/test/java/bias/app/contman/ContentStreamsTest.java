/*
 * Creates, lists and removes content streams of one shared application through actions posted to
 * ip.jsp, and checks them through the streams.jsp query with its plain, bystream and bykeylist
 * forms. Login happens once in @BeforeAll, and every test uses its own stream names. It also
 * covers refusals: a duplicate name, including one caught only by the database after truncation, a
 * type too long for its column, and writes to a protected stream.
 */
package bias.app.contman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** Streams made, listed and removed through the InputProcessor page and the streams query. */
class ContentStreamsTest
{
    private static Application app;
    private static TestBias.Browser admin;

    @BeforeAll
    static void logIn() throws Exception
    {
        app = TestBias.newApplication("cst");
        admin = new TestBias.Browser();
        assertEquals("ok", admin.login(app, "admin", "password"));
    }

    private static String act(String... params) throws Exception
    {
        return admin.post("/ip.jsp", params).trim();
    }

    @Test
    void streamsOfEachTypeAreListedAndRemoved() throws Exception
    {
        // For the default type cnt and for cht the answer is the new stream's id; for lst and oms
        // it is "ok" instead.
        assertTrue(act("actionid", "create_stream", "_heading", "news", "_description", "The news", "_keys", "colour shape").matches("\\d+"));
        assertTrue(act("actionid", "create_stream", "_heading", "talk", "_type", "cht").matches("\\d+"));
        assertEquals("ok", act("actionid", "create_stream", "_heading", "menu", "_type", "lst"));
        assertEquals("ok", act("actionid", "create_stream", "_heading", "orders", "_type", "oms"));
        // Each stream is listed as name:type:description; a stream made without a description has
        // an empty field.
        String all = admin.get("/content/streams.jsp");
        for (String s : new String[] {"news:cnt:The news;", "talk:cht:;", "menu:lst:;", "orders:oms:;"})
            assertTrue(all.contains(s), all);
        assertTrue(admin.get("/content/streams.jsp", "qt", "bystream", "stream", "news").contains("streams=[news:cnt:The news;]"));
        // bykeylist lists the stream's key parts, each written as name::name.
        assertTrue(admin.get("/content/streams.jsp", "qt", "bykeylist", "stream", "news").contains("streams=[colour::colour;shape::shape;]"));

        assertEquals("ok", act("actionid", "remove_stream", "_streamname", "talk"));
        assertFalse(admin.get("/content/streams.jsp").contains("talk:"));
        // Removing a stream that is already gone reports it as not found rather than succeeding.
        assertTrue(act("actionid", "remove_stream", "_streamname", "talk").contains("Stream not found"));
    }

    @Test
    void aStreamNameInUseIsRefused() throws Exception
    {
        act("actionid", "create_stream", "_heading", "twice");
        assertTrue(act("actionid", "create_stream", "_heading", "twice").contains("The stream already exists: twice"));
        // Names are stored cut to 32 characters, so this one is found only by the schema's unique
        // constraint, read from PostgreSQL's duplicate-key state.
        String name = "abcdefghijabcdefghijabcdefghij12";
        act("actionid", "create_stream", "_heading", name);
        // The 33-character name becomes the stored 32-character name once cut, yet the refusal
        // quotes the name as it was given.
        assertTrue(act("actionid", "create_stream", "_heading", name + "3").contains("The stream already exists: " + name + "3"));
    }

    @Test
    void aStreamTheDatabaseRefusesIsNotReportedAsMade() throws Exception
    {
        // the schema keeps a stream's type in 16 characters
        String answer = act("actionid", "create_stream", "_heading", "feed", "_type", "announcements-feed");
        assertFalse(answer.matches("\\d+"), answer);
    }

    @Test
    void aProtectedStreamRefusesWritesWithoutPermission() throws Exception
    {
        act("actionid", "create_stream", "_heading", "locked");
        // protect answers with the stream's name; after it the admin has no write permission, so
        // adding and removing are denied and the stream stays listed.
        assertEquals("locked", act("actionid", "protect", "_streamname", "locked"));
        assertTrue(act("actionid", "add_content", "_streamname", "locked", "_heading", "x").contains("Access denied"));
        assertTrue(act("actionid", "remove_stream", "_streamname", "locked").contains("Access denied"));
        assertTrue(admin.get("/content/streams.jsp").contains("locked:cnt"));
    }
}
