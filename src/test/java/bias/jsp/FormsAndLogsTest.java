/*
 * Runs the widget pages under src/test/webapp/widgets on one shared application, where a logged-on
 * admin browser is made once and the stream "notes" is created once. Because the state is shared,
 * rows and items added by one test stay for the others, and the checks look for content rather
 * than for exact totals. form.jsp exercises the form tags and the transaction fields; ip.jsp shows
 * how failed actions are interpreted; info.jsp reads back application settings, the activity and
 * application logs, the result of handled errors and the presentation folder. The last test calls
 * ExceptionInterpreter directly.
 */
package bias.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** Form widgets, errors and ip.jsp, information and logs: pages under src/test/webapp/widgets. */
class FormsAndLogsTest
{
    private static Application app;
    private static TestBias.Browser admin;

    /**
     * Runs once for the class, so every test uses the same app and admin.
     */
    @BeforeAll
    static void logIn() throws Exception
    {
        app = TestBias.newApplication("fl");
        admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        admin.post("/ip.jsp", "actionid", "create_stream", "_heading", "notes", "_description", "Notes");
    }

    private String form(String selected) throws Exception
    {
        // The selected parameter picks the item that the page's select box marks as chosen.
        return admin.get("/widgets/form.jsp", "app", app.getName(), "stream", "notes", "selected", selected);
    }

    @Test
    void formPostedToIpRunsTheActionAndGoesOnToTheNextPage() throws Exception
    {
        String page = form("");
        assertTrue(page.contains("<form action=\"/ip.jsp\" name=\"additem\" enctype=\"multipart/form-data\" method=\"POST\">"), page);
        assertTrue(page.contains("<input type=\"hidden\" name=\"actionid\" value=\"add_content\" >"), page);
        assertTrue(page.contains("<input type=\"hidden\" name=\"txnname\" value=\"additem\" />"), page);
        // The txnid is any number, so it is matched by a pattern.
        assertTrue(Pattern.compile("<input type=\"hidden\" name=\"txnid\" value=\"\\d+\" />").matcher(page).find(), page);
        assertTrue(page.contains("<input name=\"_heading\" value=\"\" />"), page);
        assertTrue(page.contains("src=\"/images/bold.gif\"") && page.contains("onClick=\"doBold('bodyFrame')\""), page);
        // The "<" in the editor's text is written as \x3c so that it cannot close the script.
        assertTrue(page.contains("<iframe name=\"bodyFrame\"") && page.contains("iHTML = \"Dear \\x3call>\";"), page);
        // the editor's text keeps its backslash and cannot end the script it is written in
        assertTrue(admin.get("/widgets/form.jsp", "app", app.getName(), "stream", "notes", "body", "C:\\new</script>")
            .contains("iHTML = \"C:\\\\new\\x3c/script>\";"));
        assertTrue(Pattern.compile("</script>\\s*</form>\\s*</body>").matcher(page).find(), page);

        // The browser posts the form (multipart) to ip.jsp, which adds the item and sends it on.
        admin.postFile("/ip.jsp", "file", "a.txt", "text".getBytes(), "actionid", "add_content", "_streamname", "notes",
            "_heading", "First note", "nexturl", "/widgets/form.jsp?app=" + app.getName() + "&stream=notes");
        // A 302 shows that ip.jsp redirected to nexturl rather than showing a result.
        assertEquals(302, admin.status);
        page = form("");
        // The new item's id is captured to select it in the next call.
        Matcher option = Pattern.compile("<option value=\"(\\d+)\">First note</option>").matcher(page);
        assertTrue(option.find(), page);
        assertTrue(page.contains("<input name=\"_description\" value=\"FIRST NOTE\" />"), "input from the query, through its text filter:\n" + page);
        assertTrue(form(option.group(1)).contains("<option value=\"" + option.group(1) + "\" selected>First note</option>"));
    }

    @Test
    void formTransactionNeedsALoggedOnUser() throws Exception
    {
        // A fresh browser is not logged on, so the form must refuse and show no transaction id.
        String page = new TestBias.Browser().get("/widgets/form.jsp", "app", app.getName(), "stream", "notes");
        assertTrue(page.contains("The form additem needs a logged-on user."), page);
        assertTrue(!page.contains("txnid"), page);
    }

    @Test
    void ipShowsWhatTheInterpreterMadeOfAFailedAction() throws Exception
    {
        String page = admin.post("/ip.jsp", "actionid", "add_content", "_streamname", "nosuch", "_heading", "x");
        // The interpreter's header, message and advice each appear in their own element.
        assertTrue(page.contains("<h1>Stream not found\n</h1>\n<p>The stream was not found: nosuch\n</p>\n<p>Check the name of the stream.\n</p>"), page);
        page = admin.post("/ip.jsp", "actionid", "nosuch");
        assertTrue(page.contains("<h1>An error occurred\n</h1>\n<p>The action nosuch is not supported.\n</p>"), page);
    }

    @Test
    void informationTagsShowTheApplicationAndTheSystem() throws Exception
    {
        String page = admin.get("/widgets/info.jsp", "setting", "nosuch");
        // An unknown setting shows as none.
        assertTrue(page.contains("app=[" + app.getName() + "] desc=[" + app.getDescription() + "] setting=[none]"), page);
        assertTrue(page.contains("version=[3.4.184] copyright=[Copyright the authors. All rights reserved.] userstore=[/userstore]"), page);
        assertTrue(page.contains("bias.messagefile=messages.properties;"), page);
        assertTrue(page.contains("service.webflow=bias.jsp.forms.InputProcessor;"), page);
    }

    @Test
    void userlogTagWritesTheActivityLogThatTheQueriesReadBack() throws Exception
    {
        // Writes a PageView event for the admin; the read-back shows the category in lower case.
        admin.get("/widgets/info.jsp", "event", "PageView", "message", "seen", "user", "admin");
        String page = admin.get("/widgets/info.jsp", "user", "admin", "category", "PageView");
        assertTrue(page.contains("userlog=[admin:pageview:seen;]"), page);
        page = admin.get("/widgets/info.jsp", "user", "admin");
        assertTrue(page.contains("userlog=[admin:logon:"), page);
        // Captures the admin's whole log so that the count can be checked against it.
        Matcher rows = Pattern.compile("userlog=\\[([^\\]]*)\\]").matcher(page);
        assertTrue(rows.find(), page);
        // The count must equal the number of rows separated by ";".
        assertTrue(page.contains("count=[" + rows.group(1).split(";").length + "]"), page);
    }

    @Test
    void applicationLoggerRowsAreReadBackByTheApplogQuery() throws Exception
    {
        app.getLogger().info(this, "Deploy", "version 2");
        app.getLogger().warning(this, "Other", "not listed");
        // The category query matches "Deploy" written in lower case, and the warning is not
        // listed.
        String page = admin.get("/widgets/info.jsp", "category", "deploy");
        assertTrue(page.contains("applog=[deploy:version 2:1;]"), page);
        // With no category, all rows are listed, including the warning.
        assertTrue(admin.get("/widgets/info.jsp").contains("other:not listed:2;"));
    }

    @Test
    void errorsHandedToHandleErrorReachTheApplicationLog() throws Exception
    {
        // Handing missing.txt to the error handler must write a row under the exception's class
        // name.
        String page = admin.get("/widgets/info.jsp", "error", "missing.txt", "category", "java.io.FileNotFoundException");
        assertTrue(page.contains("error=[2]"), page);
        assertTrue(Pattern.compile("applog=\\[java\\.io\\.filenotfoundexception:" + app.getName() + ":admin:[^\\]]*:2;\\]").matcher(page).find(), page);
    }

    @Test
    void filesQueryListsThePresentationFolder() throws Exception
    {
        File dir = new File(app.getConfiguration().getPresentationDir());
        new File(dir, "images").mkdirs();
        Files.writeString(new File(dir, "images/logo.txt").toPath(), "logo");
        String page = admin.get("/widgets/info.jsp", "dir", "/images");
        assertTrue(page.contains("files=[logo.txt:txt;]"), page);
        // With no dir, the root is listed, folders included.
        assertTrue(admin.get("/widgets/info.jsp").contains("images:images;"));
        new File(dir, "bias").mkdirs();
        Files.writeString(new File(dir, "bias/site.txt").toPath(), "kept out");
        // The doubled slash still names the bias folder, which is listed as the root so that its
        // files stay hidden.
        page = admin.get("/widgets/info.jsp", "dir", "//bias");
        assertTrue(page.contains("images:images;") && !page.contains("site.txt"), "the bias folder, however spelled, lists the root:\n" + page);
    }

    @Test
    void aSecurityExceptionWithoutAMessageIsAFailedLogOn() throws Exception
    {
        WebMessageInfo info = new WebMessageInfo();
        // An exception without a message is read as a failed log-on.
        new ExceptionInterpreter().interpret(new GeneralSecurityException(), app, null, info);
        assertTrue(info.getHeader().startsWith("Log-on failed") && info.getDetails().startsWith("The user name or the password is wrong."), info.toString());
    }
}
