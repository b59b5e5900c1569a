/*
 * Runs the messaging features against one shared application and an in-process GreenMail SMTP
 * server on a dynamic port. setUp points the application's mail host and port at that server,
 * makes the group "team" and registers two members with password "pw" plus the name and an address
 * under the application name. Tests log in through TestBias.Browser, post actions to /ip.jsp and
 * read /messaging/messages.jsp, whose entries take the form id|heading|sender|body;. Mail is found
 * by polling the server with mailTo. Since the application and mail server are shared by all
 * tests, each test finds its own messages by a distinct heading or subject.
 */
package bias.app.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.caldelin.bias.admin.UserChooser;
import com.caldelin.bias.admin.UserChooserFilter;
import com.caldelin.bias.events.BulkMessageEvent;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.vaultagemedia.apputils.config.Configuration;

import bias.app.Application;
import bias.app.ApplicationConfigurationImpl;
import bias.app.BIAS;
import bias.app.noticeformatting.NoticeFormat;
import bias.security.Group;
import bias.security.RealmElementManager;
import bias.security.User;
import bias.test.TestBias;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/** Personal messages and e-mail, the sending of send_password and BulkMessageEvent, and alerts to root. */
class MessagingTest
{
    /**
     * withPerMethodLifecycle(false) keeps one server for the whole class, so mail from earlier
     * tests stays, and lookups must filter by recipient and subject. dynamicPort picks a free
     * port, which setUp reads back.
     */
    @RegisterExtension
    static final GreenMailExtension MAIL = new GreenMailExtension(
        new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()).withPerMethodLifecycle(false);

    static Application app;

    @BeforeAll
    static void setUp() throws Exception
    {
        app = TestBias.newApplication("msg");
        ApplicationConfigurationImpl conf = (ApplicationConfigurationImpl) app.getConfiguration();
        new File(conf.getPresentationDir(), "bias").mkdirs();
        // These settings route the application's outgoing mail to the GreenMail server held in
        // MAIL.
        conf.setProperty("test", "mail.smtp.host", "127.0.0.1");
        conf.setProperty("test", "mail.smtp.port", String.valueOf(MAIL.getSmtp().getPort()));
        RealmElementManager em = app.getRealm().getElementManager();
        Group team = new Group();
        team.setName("team");
        em.addGroup(null, team);
        for (String name : new String[] {"bobby", "carol"})
        {
            User user = new User(name);
            user.setEmail(name + "@" + app.getName() + ".example");
            // The password "pw" plus the name is the one that login calls and the send_password
            // check use later.
            app.getServices().getRegistrationService().register(user, "pw" + name, true);
            em.assignUserToGroup(null, name, "team");
        }
    }

    static TestBias.Browser login(String user, String password) throws Exception
    {
        TestBias.Browser b = new TestBias.Browser();
        // Any login result other than "ok" fails at once, so a failed login does not surface later
        // as a confusing page assertion.
        assertEquals("ok", b.login(app, user, password));
        return b;
    }

    static MimeMessage mailTo(String user, String subject) throws Exception
    {
        String address = user + "@" + app.getName() + ".example";
        // Polls up to 50 times at 100 ms, about five seconds, since the mail may arrive after the
        // posting request returns.
        for (int i = 0; i < 50; i++)
        {
            for (MimeMessage m : MAIL.getReceivedMessages())
                if (m.getAllRecipients()[0].toString().equals(address) && m.getSubject().equals(subject))
                    return m;
            Thread.sleep(100);
        }
        throw new AssertionError("no mail to " + address);
    }

    @Test
    void personalMessageIsListedByTheRecipientThenDeleted() throws Exception
    {
        assertEquals("ok", login("admin", "password").post("/ip.jsp", "actionid", "send_message", "_recipient", "bobby",
            "_destination", "personal", "_heading", "Lunch", "_body", "At noon").trim());
        TestBias.Browser bobby = login("bobby", "pwbobby");
        // The group captures the numeric message id before heading, sender and body; that id is
        // then used to delete through the service directly.
        Matcher m = Pattern.compile("(\\d+)\\|Lunch\\|admin\\|At noon;").matcher(bobby.get("/messaging/messages.jsp"));
        assertTrue(m.find());
        app.getServices().getMessageService().deleteMessage("bobby", Integer.parseInt(m.group(1)));
        assertFalse(bobby.get("/messaging/messages.jsp").contains("Lunch"));
    }

    @Test
    void onlyTheAdministratorSendsAsAnotherUser() throws Exception
    {
        // A non-admin user giving _sendas is refused with the access-denied page.
        String page = login("bobby", "pwbobby").post("/ip.jsp", "actionid", "send_message", "_sendas", "carol",
            "_recipient", "admin", "_destination", "personal", "_heading", "Not from carol", "_body", "x");
        assertTrue(page.contains("<h1>Access denied"), page);
        assertEquals("ok", login("admin", "password").post("/ip.jsp", "actionid", "send_message", "_sendas", "carol",
            "_recipient", "bobby", "_destination", "personal", "_heading", "For carol", "_body", "y").trim());
        // The refused message must not reach admin. When admin sends as carol, the recipient sees
        // carol as the sender.
        assertFalse(login("admin", "password").get("/messaging/messages.jsp").contains("Not from carol"));
        assertTrue(login("bobby", "pwbobby").get("/messaging/messages.jsp").contains("|For carol|carol|y;"));
    }

    @Test
    void emailWithAttachmentReachesTheMailServer() throws Exception
    {
        // postFile sends a multipart form with the file field "report". With no _destination
        // given, the message goes out by e-mail, as mailTo then finds it.
        assertEquals("ok", login("bobby", "pwbobby").postFile("/ip.jsp", "report", "note.txt", "attached text".getBytes(),
            "actionid", "send_message", "_recipient", "carol", "_heading", "Report", "_body", "See the file").trim());
        MimeMessage mail = mailTo("carol", "Report");
        // The sender is the poster's registered address, not a fixed system address.
        assertEquals("bobby@" + app.getName() + ".example", mail.getFrom()[0].toString());
        // The text body is part 0; the attachment is part 1 and keeps its file name and contents.
        Multipart parts = (Multipart) mail.getContent();
        assertEquals("See the file", GreenMailUtil.getBody(parts.getBodyPart(0)));
        assertEquals("note.txt", parts.getBodyPart(1).getFileName());
        assertEquals("attached text", GreenMailUtil.getBody(parts.getBodyPart(1)));
    }

    @Test
    void templateBodyIsMailedAsHtml() throws Exception
    {
        // The notice format service fetches its page from this machine's web server (tomcat.port).
        String base = TestBias.web();
        // tomcat.port is global configuration, so the old value is saved and restored in the
        // finally block for the other tests.
        String port = Configuration.navigator().getProperties().getProperty("tomcat.port");
        // The port is the text after the last colon of the test web server's base address.
        Configuration.navigator().getProperties().setProperty("tomcat.port", base.substring(base.lastIndexOf(':') + 1));
        File page = new File(app.getConfiguration().getPresentationDir(), "note.jsp");
        // The expected output shows _username filled with the recipient's name and what filled
        // with the extra posted field.
        Files.writeString(page.toPath(), "<b>Dear ${param._username}, ${param.what}</b>");
        NoticeFormat format = new NoticeFormat();
        format.setName("note");
        format.setPage("note");
        app.getServices().getFormatNoticeService().storeFormat(format);
        try
        {
            assertEquals("ok", login("admin", "password").post("/ip.jsp", "actionid", "send_message", "_recipient", "carol",
                "_heading", "Note", "_bodytype", "template", "_body", "note", "what", "welcome").trim());
        }
        finally
        {
            Configuration.navigator().getProperties().setProperty("tomcat.port", port);
        }
        MimeMessage mail = mailTo("carol", "Note");
        assertTrue(mail.getContentType().startsWith("text/html"));
        assertEquals("<b>Dear carol, welcome</b>", GreenMailUtil.getBody(mail));
    }

    @Test
    void sendPasswordMailsThePassword() throws Exception
    {
        assertEquals("ok", login("admin", "password").post("/ip.jsp", "actionid", "send_password", "_username", "carol").trim());
        // The body carries the application description and the password given at registration.
        assertEquals("Your password for " + app.getDescription() + " is pwcarol", GreenMailUtil.getBody(mailTo("carol", "Your password")));
    }

    @Test
    void groupRecipientsAndBulkEventReachEveryMember() throws Exception
    {
        // _recipienttype "group" makes _recipient a group name, so every member of team gets the
        // message.
        assertEquals("ok", login("admin", "password").post("/ip.jsp", "actionid", "send_message", "_recipienttype", "group",
            "_recipient", "team", "_destination", "personal", "_heading", "Meeting", "_body", "Room 4").trim());
        BulkMessageEvent event = new BulkMessageEvent();
        event.setApplication(app);
        event.getParams().put("groupname", "team");
        event.getParams().put("header", "Bulk");
        event.getParams().put("body", "To all");
        // doEvent sends directly, with no request, using the groupname, header and body params;
        // the pages below show admin as its sender.
        event.doEvent();
        for (String name : new String[] {"bobby", "carol"})
        {
            String page = login(name, "pw" + name).get("/messaging/messages.jsp");
            assertTrue(page.contains("|Meeting|admin|Room 4;"), page);
            assertTrue(page.contains("|Bulk|admin|To all;"), page);
        }
    }

    @Test
    void criticalErrorReachesRoot() throws Exception
    {
        // A unique text lets the assertion find this test's alert among any others held for admin.
        String unique = TestBias.uniqueName("boom");
        BIAS.critical("MessagingTest", new IllegalStateException(unique), app, null);
        // The alert is looked up in the host application's message service, not in app's own.
        PersonalMessageList list = BIAS.getHostApplication().getServices().getMessageService().getMessages("admin");
        boolean found = false;
        for (int i = 0; i < list.size(); i++)
            found |= list.getMessage(i).getHeader().equals("BIAS CRITICAL ERROR") && list.getMessage(i).getBody().contains(unique);
        assertTrue(found);
    }

    @Test
    void unknownRecipientOrBodyTypeIsReported() throws Exception
    {
        TestBias.Browser admin = login("admin", "password");
        // An unknown recipient name gives the access-denied page.
        String page = admin.post("/ip.jsp", "actionid", "send_message", "_recipient", "nobody", "_destination", "personal");
        assertTrue(page.contains("<h1>Access denied"), page);
        page = admin.post("/ip.jsp", "actionid", "send_message", "_recipient", "bobby", "_destination", "personal",
            "_heading", "Lost", "_bodytype", "poem");
        // An unknown body type is reported by naming the parameter and its value, and nothing
        // reaches the recipient.
        assertTrue(page.contains("The parameter _bodytype has the value poem"), page);
        assertFalse(login("bobby", "pwbobby").get("/messaging/messages.jsp").contains("Lost"));
    }

    @Test
    void aChooserOfRecipientsIsRestoredWithItsFiltersAndReturnAddress() throws Exception
    {
        // the "select" recipients: a chooser kept in the session, which a server may store and restore
        UserChooser chooser = new UserChooser();
        for (String name : new String[] {"bobby", "carol"})
        {
            User user = new User(name);
            user.getProfile().put("city", name.equals("bobby") ? "Leeds" : "York");
            chooser.getUsers().add(user);
        }
        UserChooserFilter filter = new UserChooserFilter();
        // The lower-case value "york" is set against the profile value "York". The restored first
        // user is carol, not bobby, who was added first.
        filter.name = "city";
        filter.value = "york";
        chooser.addFilter(filter);
        chooser.setReturnAddress("/people.jsp?chosen=");
        // Java serialization stores and restores the chooser in the way a server might do with a
        // session.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(chooser);
        }
        UserChooser restored = (UserChooser) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("carol", restored.getUsers().get(0).getName());
        assertEquals("/people.jsp?chosen=", restored.getReturnAddress());
        assertEquals(1, restored.filterSize());
        assertEquals("city=york", restored.getFilter(0).name + "=" + restored.getFilter(0).value);
    }
}
