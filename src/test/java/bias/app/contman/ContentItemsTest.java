/*
 * Checks content items, their files and uploads in one shared application, mostly by posting
 * actions to ip.jsp as a logged-in admin and reading the results back through content/items.jsp,
 * content.jsp and the served presentation folder. One test calls ContentManagementService directly
 * for updates and links. The application and browser session are made once in @BeforeAll and
 * shared by every test, so each test works in its own stream. The upload-limit test changes a
 * configuration property and resets it in a finally.
 */
package bias.app.contman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.ApplicationConfigurationImpl;
import bias.test.TestBias;

/** Content items and uploads through the InputProcessor page, read back through a page and content.jsp. */
class ContentItemsTest
{
    private static Application app;
    private static TestBias.Browser admin;

    @BeforeAll
    static void logIn() throws Exception
    {
        app = TestBias.newApplication("cit");
        // the application's presentation folder, which holds its app.properties and its pages
        new File(app.getConfiguration().getPresentationDir(), "bias").mkdirs();
        admin = new TestBias.Browser();
        assertEquals("ok", admin.login(app, "admin", "password"));
    }

    /**
     * Posts an action to ip.jsp as the admin and trims surrounding whitespace, so answers such as
     * "ok" or a bare id compare exactly.
     */
    private static String act(String... params) throws Exception
    {
        return admin.post("/ip.jsp", params).trim();
    }

    @Test
    void anItemAndItsFileAreAddedReadUpdatedAndDeleted() throws Exception
    {
        // _keys names the stream's key parts; each item then sets a part through a matching key_
        // parameter, here key_colour.
        act("actionid", "create_stream", "_heading", "docs", "_keys", "colour");
        int sid = app.getServices().getContentManagementService().getTopic("docs").getId();
        // The trimmed answer is the new item's id, which is used to build the content.jsp link and
        // to match the item's record.
        String id = admin.postFile("/ip.jsp", "file", "hello.txt", "hello world".getBytes(StandardCharsets.UTF_8),
            "actionid", "add_content", "_streamname", "docs", "_heading", "report", "_description", "the first", "key_colour", "red").trim();
        String ref = "/content.jsp?_application=" + app.getName() + "&_streamid=" + sid + "&_id=" + id;
        String page = admin.get("/content/items.jsp", "stream", "docs");
        // The record is pipe-separated: id, description, owner, size 11 (the bytes of "hello
        // world"), file name, type, colour, stream id, data and link.
        assertTrue(page.contains("detail=[" + id + "|the first|admin|11|hello.txt|text/plain|red|" + sid + "|hello world|" + ref + ";]"), page);

        // the link the item carries (bias.contman.url) leads to its data
        assertEquals("hello world", admin.get("/content.jsp", "_application", app.getName(), "_streamid", "" + sid, "_id", id));
        assertEquals(200, admin.status);

        // an update without a file keeps the file; an empty key part removes the part
        assertEquals("ok", act("actionid", "update_content", "_streamname", "docs", "_id", id, "_heading", "report2", "_description", "changed", "key_colour", ""));
        page = admin.get("/content/items.jsp", "stream", "docs");
        // The colour now shows as none, while the size and file name are unchanged because no file
        // was sent.
        assertTrue(page.contains("items=[1:report2;]") && page.contains("|changed|admin|11|hello.txt|text/plain|none|"), page);
        // Sending a file with the update replaces the data, the size (8 for "new data") and the
        // file name.
        admin.postFile("/ip.jsp", "file", "new.txt", "new data".getBytes(StandardCharsets.UTF_8),
            "actionid", "update_content", "_streamname", "docs", "_id", id, "_heading", "report3");
        assertTrue(admin.get("/content/items.jsp", "stream", "docs").contains("|8|new.txt|text/plain|none|" + sid + "|new data|"));

        assertEquals("ok", act("actionid", "delete_content", "_streamname", "docs", "_id", id));
        assertTrue(admin.get("/content/items.jsp", "stream", "docs").contains("items=[]"));
    }

    @Test
    void anUpdateWithoutTypeOrFileNameKeepsThemAndAnUnlinkedItemLosesItsLink() throws Exception
    {
        // Works through the service directly, with no page involved.
        ContentManagementService cms = app.getServices().getContentManagementService();
        ContentTopic topic = new ContentTopic();
        topic.setName("linked");
        int sid = cms.createTopic(topic);
        WebContent item = new WebContent();
        item.setName("report");
        item.setOwner("admin");
        item.setType("text/plain");
        item.setContentName("report.txt");
        int id = cms.put(sid, item);
        // Putting the same object again after clearing its file name stores a second item, the one
        // that is then linked from the first.
        item.setContentName(null);
        int other = cms.put(sid, item);
        cms.link(sid, id, other);

        // a service's update that names the item and its heading only
        WebContent change = new WebContent();
        change.setId(id);
        change.setName("report2");
        change.setOwner("admin");
        cms.update(sid, change);
        WebContent stored = cms.getContentItem(sid, id);
        // Type and file name, left unset in the change, keep their stored values; only the heading
        // changes.
        assertEquals("report2|text/plain|report.txt", stored.getName() + "|" + stored.getType() + "|" + stored.getContentName());
        assertEquals(1, cms.getLinks(sid, other).size());

        // Unlinking the first item also removes the link as seen from the other item.
        cms.unlink(sid, id);
        assertEquals(0, cms.getLinks(sid, other).size());
    }

    @Test
    void addFileCopiesTheUploadIntoThePresentationFolder() throws Exception
    {
        assertEquals("ok", admin.postFile("/ip.jsp", "file", "page.html", "<p>hi</p>".getBytes(StandardCharsets.UTF_8), "actionid", "add_file").trim());
        // The URL path is the presentation folder taken relative to src/main/webapp, with
        // separators turned into forward slashes, so it also works where the file separator is a
        // backslash.
        String folder = new File("src/main/webapp").getAbsoluteFile().toPath()
            .relativize(new File(app.getConfiguration().getPresentationDir()).toPath()).toString().replace(File.separatorChar, '/');
        assertEquals("<p>hi</p>", admin.get("/" + folder + "/page.html"));
    }

    @Test
    void anUploadOverTheLimitIsRefused() throws Exception
    {
        ApplicationConfigurationImpl conf = (ApplicationConfigurationImpl) app.getConfiguration();
        // The stream is created before the limit is set, so only the upload meets the limit.
        act("actionid", "create_stream", "_heading", "small");
        conf.setProperty(this, "contman.filelimit", "500");
        try
        {
            // A 1000-byte upload against a limit of 500 must be refused with a message naming the
            // limit and must leave the stream empty.
            String refused = admin.postFile("/ip.jsp", "file", "big.bin", new byte[1000], "actionid", "add_content", "_streamname", "small", "_heading", "big");
            assertTrue(refused.contains("exceeds limit of 500"), refused);
            assertTrue(admin.get("/content/items.jsp", "stream", "small").contains("items=[]"));
        }
        finally
        {
            // Cleared in the finally so the other tests, which share this application, upload with
            // no limit.
            conf.setProperty(this, "contman.filelimit", null);
        }
    }
}
