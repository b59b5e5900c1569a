/*
 * Checks the admin's user file store through the userstore servlet, the userstore.jsp listing, the
 * add_to_userstore action and the storage service, and then the siteman upload into the
 * presentation directory. Each test builds a new application and logs on with its own browser.
 * Uploaded files are checked on disk under userRoot, and rejected uploads are checked for a 500
 * status and for the absence of any file. The siteman tests also check where the reply's script
 * sends the browser.
 */
package bias.app.userstore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.ApplicationConfigurationImpl;
import bias.test.TestBias;

/** The user file store (servlet, query, add_to_userstore) and the site upload. */
class UserStoreTest
{
    private static TestBias.Browser logon(Application app) throws Exception
    {
        // A new browser on each call, so tests share no session.
        TestBias.Browser browser = new TestBias.Browser();
        browser.login(app, "admin", "password");
        return browser;
    }

    /** The application's user.filelimit, 1000 bytes, in its app.properties. */
    private void limit(Application app) throws Exception
    {
        // The presentation's bias folder is made before the limit is set.
        new File(app.getConfiguration().getPresentationDir(), "bias").mkdirs();
        ((ApplicationConfigurationImpl) app.getConfiguration()).setProperty(this, "user.filelimit", "1000");
    }

    private static File userRoot(Application app) throws Exception
    {
        // The admin's stored files lie under the resource directory in users/admin; the tests look
        // for uploads there.
        return new File(app.getConfiguration().getResourceDir() + "/users/admin");
    }

    @Test
    void uploadIsListedAndSentBack() throws Exception
    {
        Application app = TestBias.newApplication("us");
        limit(app);
        TestBias.Browser browser = logon(app);

        String answer = browser.postFile("/userstore", "file", "a.txt", "hello".getBytes(StandardCharsets.UTF_8), "directory", "docs");
        // "hello" is 5 bytes in UTF-8, which the servlet reports back.
        assertTrue(answer.contains("5 bytes received!"), answer);

        String list = browser.get("/people/userstore.jsp", "dir", "/docs");
        // Each listed file links back to the servlet by its path under the user's root.
        assertTrue(list.contains("<a href=\"/userstore?filename=/docs/a.txt\">/docs/a.txt</a>"), list);
        assertEquals("hello", browser.get("/userstore", "filename", "/docs/a.txt"));
    }

    @Test
    void uploadWithoutDirectoryGoesToTheRootAndLeavesTheWorkingDirectory() throws Exception
    {
        Application app = TestBias.newApplication("us");
        limit(app);
        TestBias.Browser browser = logon(app);
        // A file in the working directory whose name matches the upload's name; it must still
        // exist after the upload.
        File sameName = new File(app.getName() + ".txt");
        Files.writeString(sameName.toPath(), "keep");
        try
        {
            browser.postFile("/userstore", "file", sameName.getName(), "hi".getBytes(StandardCharsets.UTF_8));
            assertTrue(sameName.exists(), "a file of the upload's name in the working directory stays");
        }
        finally
        {
            sameName.delete();
        }
        assertTrue(new File(userRoot(app), sameName.getName()).exists());
        // With no directory given, the file goes straight to the root, and no folder or file named
        // "null" appears.
        assertFalse(new File(userRoot(app), "null").exists());
    }

    @Test
    void uploadOverTheLimitIsRefused() throws Exception
    {
        Application app = TestBias.newApplication("us");
        limit(app);
        TestBias.Browser browser = logon(app);
        // 2000 bytes is over the 1000-byte limit, so the upload must fail with 500 and leave no
        // file.
        browser.postFile("/userstore", "file", "big.bin", new byte[2000], "directory", "docs");
        assertEquals(500, browser.status);
        assertFalse(new File(userRoot(app), "docs/big.bin").exists());
    }

    @Test
    void addToUserstoreActionStoresTheFile() throws Exception
    {
        Application app = TestBias.newApplication("us");
        TestBias.Browser browser = logon(app);
        // No limit is set in this test; _directory "/" puts the file in the user's root.
        String result = browser.postFile("/ip.jsp", "file", "b.txt", "data".getBytes(StandardCharsets.UTF_8),
            "actionid", "add_to_userstore", "_directory", "/");
        assertEquals("ok", result.trim());
        assertEquals("data", Files.readString(new File(userRoot(app), "b.txt").toPath()));
    }

    @Test
    void aStreamWhoseDataComesInPartsIsStoredWhole() throws Exception
    {
        UserStorageService store = TestBias.newApplication("us").getServices().getUserStorageService();
        UserDirectory root = store.getRoot("admin", true);
        // like a network stream, it has nothing waiting between its parts
        store.addFile(new SequenceInputStream(new ByteArrayInputStream("hello ".getBytes()), new ByteArrayInputStream("world".getBytes())), root, "c.txt");
        // Without a name, the store picks one beginning with "user", which the filter below finds.
        store.addFile(new SequenceInputStream(new ByteArrayInputStream("good ".getBytes()), new ByteArrayInputStream("day".getBytes())), root);
        File[] named = new File(root.getFileRef()).listFiles((dir, name) -> name.startsWith("user"));
        assertEquals("hello world", Files.readString(new File(root.getFileRef(), "c.txt").toPath()));
        // named[0] assumes the root holds just one file whose name begins with "user".
        assertEquals("good day", Files.readString(named[0].toPath()));
    }

    @Test
    void siteUploadGoesIntoThePresentationDirectoryOnly() throws Exception
    {
        Application app = TestBias.newApplication("sm");
        TestBias.Browser browser = logon(app);
        File sub = new File(app.getConfiguration().getPresentationDir(), "pages");
        sub.mkdirs();

        String answer = browser.postFile("/siteman", "file", "p.html", "<p>hi</p>".getBytes(StandardCharsets.UTF_8),
            "directory", "/pages", "nexturl", "/pages/p.html");
        // "<p>hi</p>" is 9 bytes.
        assertTrue(answer.contains("9 bytes were received") && answer.contains("location.href = '/pages/p.html';"), answer);
        assertEquals("<p>hi</p>", Files.readString(new File(sub, "p.html").toPath()));

        // A directory that climbs out of the presentation directory must fail with 500 and leave
        // nothing two levels above it.
        browser.postFile("/siteman", "file", "q.html", "x".getBytes(StandardCharsets.UTF_8), "directory", "/../..");
        assertEquals(500, browser.status);
        assertFalse(new File(new File(app.getConfiguration().getPresentationDir()), "../../q.html").exists());
    }

    @Test
    void siteUploadGoesOnOnlyToAnAddressOnTheSite() throws Exception
    {
        Application app = TestBias.newApplication("sm");
        TestBias.Browser browser = logon(app);
        new File(app.getConfiguration().getPresentationDir()).mkdirs();
        // One address uses a script scheme and the other has no scheme but leaves the site;
        // neither may be followed.
        for (String next : new String[] {"javascript:alert(1)", "//www.example.org/"})
        {
            String answer = browser.postFile("/siteman", "file", "r.html", "r".getBytes(StandardCharsets.UTF_8), "nexturl", next);
            // For each one, the reply goes back in history instead and never writes out the
            // address.
            assertTrue(answer.contains("1 bytes were received\"); history.back();") && !answer.contains(next), answer);
        }
    }
}
