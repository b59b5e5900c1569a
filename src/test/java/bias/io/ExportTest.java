/*
 * Checks each export format key through ExportManager, using the admin and a topic "news" that
 * holds one item with a colour key part and stored data. Most formats are checked by matching text
 * in their output. The content zip export is copied into a new zip together with realm, resource,
 * format, list, chat and page entries, and is then read back through ApplicationZip. The setUp
 * fields carry the ids that the topic formats and the log rows refer to.
 */
package bias.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.chat.ChatHouse;
import bias.app.chat.ChatIO;
import bias.app.chat.ChatRoom;
import bias.app.contman.ContentIO;
import bias.app.contman.ContentManagementService;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.lists.ListGroup;
import bias.app.lists.ListIO;
import bias.app.noticeformatting.FormatNoticeIO;
import bias.app.noticeformatting.NoticeFormat;
import bias.security.User;
import bias.test.TestBias;

/** Each export format through ExportManager, and an application zip written and read back. */
class ExportTest
{
    /**
     * Set by setUp; topicid and itemid are the ids the content service gives back.
     */
    private Application app;
    private User admin;
    private int topicid;
    private int itemid;

    /** An application with a stream "news" of one item with a key part and data. */
    private void setUp(String prefix) throws Exception
    {
        app = TestBias.newApplication(prefix);
        admin = app.getRealm().getElementManager().getAdminUser();
        // Loads the admin's profile before it is copied, so that the update keeps the other
        // attributes.
        app.getRealm().getElementManager().getUserAttributes(admin);
        HashMap<String, String> profile = new HashMap<String, String>(admin.getProfile());
        profile.put("firstname", "Ada");
        profile.put("lastname", "Quay");
        // The markup is there so that the vCard check can show it removed.
        profile.put("address", "<b>1 Harbour Road</b>");
        app.getRealm().getElementManager().updateUserAttributes(admin, admin.getId(), profile);
        ContentManagementService cms = app.getServices().getContentManagementService();
        ContentTopic topic = new ContentTopic();
        topic.setName("news");
        topic.setDescription("Latest news");
        // The topic declares the colour part, and the item's key fills it.
        topic.getProfile().addPart("colour", "colour");
        topicid = cms.createTopic(topic);
        WebContent item = new WebContent();
        item.setName("Regatta");
        item.setDescription("Boats on Saturday");
        item.setOwner("admin");
        // A fixed date, so that the calendar row can be predicted.
        item.setDate(new Date(1700000000000L));
        item.getKey().addPart("colour", "blue");
        itemid = cms.put(topicid, item);
        // "race card" is 9 bytes, the length that the content log row shows.
        cms.addData(topicid, itemid, "race card".getBytes(StandardCharsets.UTF_8), false);
    }

    private String export(String key, Properties props) throws Exception
    {
        return new String(exportBytes(key, props), StandardCharsets.UTF_8);
    }

    private byte[] exportBytes(String key, Properties props) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the named format as the admin, with props as its options.
        app.getExportManager().export(key, admin, props, out);
        return out.toByteArray();
    }

    private Properties topic()
    {
        Properties props = new Properties();
        // The topic formats take the topic from this property.
        props.setProperty("topicid", "" + topicid);
        return props;
    }

    @Test
    void eachFormatWritesWhatItsNameSays() throws Exception
    {
        setUp("expt");
        ContentTopic read = new ContentTopic();
        // Parsing the export back fills read with the topic and returns its items.
        WebContentList items = new ContentIO().parse(new ByteArrayInputStream(exportBytes("format.biascontentxml", topic())), read);
        assertEquals("news", read.getName());
        assertEquals("Regatta", items.getContent(0).getName());
        assertEquals("blue", items.getContent(0).getKey().getPart("colour"));

        Properties user = new Properties();
        user.setProperty("_username", "admin");
        // The vCard is for the user named by _username.
        String vcard = export("format.outlookvcf", user);
        // The tags around the address are expected to be gone in the ADR line.
        assertTrue(vcard.startsWith("BEGIN:VCARD") && vcard.contains("\nN:Quay;Ada") && vcard.contains("ADR;POSTAL:;;1 Harbour Road")
            && vcard.contains("EMAIL;PREF;INTERNET:" + admin.getEmail()), vcard);

        // the item's post is in the user log, the data stored for it in the application log
        String userlog = export("format.userlogtext", new Properties());
        assertTrue(userlog.contains("\tadmin\tcontpost\t"), userlog);
        String contentlog = export("format.contentlogtext", new Properties());
        // The row names the topic, the item and the 9 bytes of data stored for it.
        assertTrue(contentlog.contains("\tcontpost\t1\t" + topicid + ":" + itemid + ":9"), contentlog);

        String book = export("format.outlookaddressbook", new Properties());
        assertTrue(book.startsWith("Name,E-mail Address,") && book.contains("\nadmin," + admin.getEmail() + ",Ada,Quay,"), book);
        String calendar = export("format.outlookcalendar", topic());
        // The date is formatted with the default locale and time zone, as the export is expected
        // to do.
        assertTrue(calendar.contains("\"Regatta\",\"" + new SimpleDateFormat("d/MM/yyyy").format(new Date(1700000000000L)) + "\","), calendar);
        String meeting = export("format.outlookmeeting", new Properties());
        assertTrue(meeting.startsWith("BEGIN:VCALENDAR") && meeting.contains("ORGANIZER:MAILTO:" + admin.getEmail()), meeting);
        String realm = export("format.biasrealmxml", new Properties());
        assertTrue(realm.startsWith("<realm") && realm.contains("name=\"admin\""), realm);

        // An unknown format key must throw.
        assertThrows(Exception.class, () -> export("format.nosuchformat", new Properties()));
    }

    @Test
    void addressBookFieldsAreEmptyWhenMissingAndQuotedWithACommaInside() throws Exception
    {
        setUp("expb");
        app.getRealm().getElementManager().getUserAttributes(admin);
        HashMap<String, String> profile = new HashMap<String, String>(admin.getProfile());
        // With lastname removed its field must come out empty, and the company, which contains a
        // comma, must come out in quotes.
        profile.remove("lastname");
        profile.put("company", "Quay, Sons and Co");
        app.getRealm().getElementManager().updateUserAttributes(admin, admin.getId(), profile);
        String book = export("format.outlookaddressbook", new Properties());
        // The row ends with the platform's line separator.
        assertTrue(book.contains("\nadmin," + admin.getEmail() + ",Ada,,\"Quay, Sons and Co\"" + System.lineSeparator()), book);
    }

    @Test
    void anApplicationZipIsWrittenAndReadBack() throws Exception
    {
        setUp("azip");
        byte[] content = exportBytes("format.biascontentzip", topic());

        // the content entries of the export, with the other parts an application zip holds
        File file = File.createTempFile("application", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(content)))
        {
            // getNextEntry moves to each entry in turn, and readAllBytes reads only that entry, so
            // each entry is copied whole under its own name.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
            {
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(in.readAllBytes());
            }
            // Entries under WEB-INF/bias are read as application parts, not as pages.
            zip.putNextEntry(new ZipEntry("WEB-INF/bias/realm.xml"));
            zip.write(exportBytes("format.biasrealmxml", new Properties()));
            zip.putNextEntry(new ZipEntry("WEB-INF/bias/resources.xml"));
            // A resource with id 7, named "docs", which the reader must return first.
            zip.write("<resources><resource id=\"7\" name=\"docs\" description=\"Documents\"/></resources>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("WEB-INF/bias/formatservice.xml"));
            NoticeFormat format = new NoticeFormat();
            format.setName("welcome");
            format.setPage("welcome");
            HashMap<String, NoticeFormat> formats = new HashMap<String, NoticeFormat>();
            formats.put("welcome", format);
            new FormatNoticeIO().write(zip, formats);
            zip.putNextEntry(new ZipEntry("WEB-INF/bias/lists.xml"));
            ListGroup lists = new ListGroup();
            bias.app.lists.List menu = new bias.app.lists.List();
            menu.setName("menu");
            lists.add(menu);
            // The writers write straight into the zip stream; the stream is closed by the try
            // block, not by them.
            new ListIO().format(new PrintStream(zip), lists);
            zip.putNextEntry(new ZipEntry("WEB-INF/bias/chat.xml"));
            ChatHouse house = new ChatHouse();
            house.setName("port");
            house.addRoom(new ChatRoom("lobby"));
            new ChatIO().format(new PrintStream(zip), null, house);
            // The only entry outside WEB-INF, so it must be the only presentation file.
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>home</p>".getBytes(StandardCharsets.UTF_8));
        }

        java.util.List<String> results = new ArrayList<String>();
        try (ZipFile zf = new ZipFile(file))
        {
            // The reader adds any problems it finds to results, which must stay empty.
            ApplicationZip reader = new ApplicationZip(zf, results);
            assertEquals("news", reader.getContentTopics().getTopic(0).getName());
            WebContent item = reader.getContent("news").getContent(0);
            assertEquals("Regatta", item.getName());
            assertArrayEquals("race card".getBytes(StandardCharsets.UTF_8), reader.getContentData(item.getId()));
            // An id with no stored data gives null.
            assertNull(reader.getContentData(item.getId() + 1));
            assertEquals("admin", reader.getUsers().get(0).getName());
            assertTrue(reader.getGroups().size() > 0);
            assertEquals("docs", reader.getResources().get(0).getName());
            assertEquals("welcome", reader.getFormats().get("welcome").getPage());
            assertEquals("menu", reader.getListGroup().get(0).getName());
            assertEquals("lobby", reader.getChatHouse().getRoom("lobby").getName());
            assertEquals("<p>home</p>", new String(reader.getPresentationFiles().get("index.html"), StandardCharsets.UTF_8));
            assertEquals(1, reader.getPresentationFiles().size());
        }
        finally
        {
            // Removed even if an assertion fails.
            file.delete();
        }
        assertEquals(0, results.size(), results.toString());
    }
}
