/*
 * Tests the notice-format service, which keeps formats in the resource file formatservice.xml. The
 * first test writes that file by hand together with a matching JSP page. It then formats a notice
 * through the page served by the test web server, whose port is placed in tomcat.port for the call
 * and restored afterwards. After that it stores and removes formats and reads them back. The
 * second test checks that a malformed file makes storeFormat fail without the file being
 * overwritten.
 */
package bias.app.noticeformatting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.BIASConfiguration;
import bias.test.TestBias;
import com.vaultagemedia.apputils.config.Configuration;

/** Notice formats from formatservice.xml, and a notice formatted by its page from inputs. */
class FormatNoticeTest
{
    @Test
    void aNoticeIsFormattedByItsPageFromAHandWrittenFormat() throws Exception
    {
        Application app = TestBias.newApplication("fmt");
        // formatservice.xml as a person writes it, indented
        Files.writeString(new File(app.getConfiguration().getResourceDir(), "formatservice.xml").toPath(),
            "<formats>\n  <format>\n    <name>welcome</name>\n    <description>Welcome mail</description>\n"
            + "    <page>mail/welcome</page>\n    <properties>\n      <site>Harbour</site>\n      <sign>The team</sign>\n"
            + "    </properties>\n  </format>\n</formats>\n", StandardCharsets.UTF_8);
        // the format's page, in the application's presentation folder, as uploaded to the site
        File page = new File(app.getConfiguration().getPresentationDir(), "mail/welcome.jsp");
        page.getParentFile().mkdirs();
        // The format's page "mail/welcome" resolves to mail/welcome.jsp under the presentation
        // folder. The page reads username from the inputs and site and sign from the format's
        // properties.
        Files.writeString(page.toPath(), "Hello ${param.username} from ${param.site}.\n${param.sign}", StandardCharsets.UTF_8);

        FormatNoticeService service = app.getServices().getFormatNoticeService();
        NoticeFormat welcome = (NoticeFormat) service.getFormats().get("welcome");
        assertEquals("Welcome mail", welcome.getDescription());
        assertEquals("mail/welcome", welcome.getPage());
        assertEquals("The team", welcome.getProperties().getProperty("sign"));
        assertEquals(2, welcome.getProperties().size());

        // The current port is saved so the finally block can put it back for other tests.
        String port = BIASConfiguration.getProperty("tomcat.port");
        Configuration.navigator().getProperties().setProperty("tomcat.port", "" + URI.create(TestBias.web()).getPort());
        try
        {
            Map<String, String> inputs = new HashMap<String, String>();
            inputs.put("username", "ann");
            // The expected text joins "Harbour." and "The team" with no newline, although the page
            // has one between them.
            assertEquals("Hello ann from Harbour.The team", service.formatNotice(inputs, "welcome"));
            // The caller's map is left as given: the format's properties are not added to it.
            assertEquals(Map.of("username", "ann"), inputs);
            // A format name not in the file throws.
            assertThrows(Exception.class, () -> service.formatNotice(inputs, "farewell"));
        }
        finally
        {
            Configuration.navigator().getProperties().setProperty("tomcat.port", port);
        }

        // formats stored by the service are read back; a removed one is gone
        NoticeFormat bye = new NoticeFormat();
        bye.setName("farewell");
        bye.setDescription("Goodbye mail");
        bye.setPage("mail/farewell");
        bye.getProperties().setProperty("sign", "Admin");
        service.storeFormat(bye);
        // After farewell is stored and welcome removed, only farewell remains, with its property
        // as stored.
        service.removeFormat("welcome");
        assertEquals(new TreeSet<Object>(java.util.List.of("farewell")), new TreeSet<Object>(service.getFormats().keySet()));
        assertEquals("Admin", ((NoticeFormat) service.getFormats().get("farewell")).getProperties().getProperty("sign"));
    }

    @Test
    void aFormatFileThatCannotBeReadIsNotWrittenOver() throws Exception
    {
        Application app = TestBias.newApplication("fmr");
        File file = new File(app.getConfiguration().getResourceDir(), "formatservice.xml");
        // written by hand, with the closing tag forgotten
        String text = "<formats>\n  <format>\n    <name>welcome</name>\n    <page>mail/welcome</page>\n  </format>\n";
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        NoticeFormat bye = new NoticeFormat();
        bye.setName("farewell");
        bye.setPage("mail/farewell");
        FormatNoticeService service = app.getServices().getFormatNoticeService();
        // The malformed file cannot be read, so storing a new format fails.
        assertThrows(Exception.class, () -> service.storeFormat(bye));
        // The hand-written text must remain exactly as it was after the failed store.
        assertEquals(text, Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
