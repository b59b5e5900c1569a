/*
 * Checks the widget pages of the test web application against one stream that diary() builds once:
 * four dated items, one with a duration and a link, one with a description, one with an uploaded
 * file. Each test fetches a page through the logged-in admin browser and checks its HTML by regex
 * or plain text. The feed test also parses the RSS output with ROME and passes the same address
 * back to the feed page. The tests share the static app and admin, so a stream made by one test
 * stays visible to the others. Two tests change process-wide state, the default time zone and a
 * configuration property, and restore it in finally.
 */
package bias.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rometools.rome.feed.rss.Channel;
import com.rometools.rome.feed.rss.Item;
import com.rometools.rome.io.WireFeedInput;
import com.vaultagemedia.apputils.config.Configuration;

import bias.app.Application;
import bias.app.contman.WebContentList;
import bias.jsp.widgets.HTMLDailyPlanner;
import bias.test.TestBias;

/** Calendar and planner, tickers and feeds, text filters: pages under src/test/webapp/widgets. */
class WidgetsTest
{
    /**
     * Created once for the class; every page request passes its name as the app parameter.
     */
    private static Application app;
    /**
     * Holds the session cookie of the login, so diary() must log in before any post to ip.jsp is
     * accepted.
     */
    private static TestBias.Browser admin;

    /** A stream "diary" of four items, added by the logged-in admin through ip.jsp. */
    @BeforeAll
    static void diary() throws Exception
    {
        app = TestBias.newApplication("wg");
        admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        admin.post("/ip.jsp", "actionid", "create_stream", "_heading", "diary", "_description", "The diary");
        // The 90-minute duration makes the planner span three 30-minute rows, and key__url becomes
        // the first feed item's link.
        add("Meeting", "2026-03-04 09:30", "key__duration", "90", "key__url", "http://127.0.0.1/meeting");
        add("Lunch", "2026-03-05 10:00", "_description", "Soup");
        // Sent as a multipart upload; its 5-byte body is the enclosure length the feed test
        // expects.
        admin.postFile("/ip.jsp", "file", "notes.txt", "hello".getBytes(), "actionid", "add_content", "_streamname", "diary",
            "_heading", "Notes", "_format", "yyyy-MM-dd HH:mm", "_date", "2026-03-17 11:00");
        // Has no extra keys and no file, which the feed test relies on when it checks that the
        // last item has no enclosure.
        add("Party", "2026-03-20 20:00");
    }

    private static void add(String heading, String date, String... more) throws Exception
    {
        // The fixed parameters come first and the caller's extra name/value pairs follow, so an
        // extra pair can add keys but cannot replace the stream or date.
        String[] params = {"actionid", "add_content", "_streamname", "diary", "_heading", heading, "_format", "yyyy-MM-dd HH:mm", "_date", date};
        String[] all = new String[params.length + more.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        // ip.jsp answers a successful add with the new item's numeric id, so anything other than
        // digits fails the test, with the heading as the message.
        assertTrue(admin.post("/ip.jsp", all).trim().matches("\\d+"), heading);
    }

    /** The calendar page of March 2026 and the planner of 4 and 5 March, with one parameter changed or added. */
    private static String calendar(String name, String value) throws Exception
    {
        // Map.of is immutable, so it is copied into a mutable map that put can change.
        Map<String, String> params = new LinkedHashMap<String, String>(Map.of("app", app.getName(), "stream", "diary",
            "year", "2026", "month", "3", "from", "2026-03-04 00:00", "to", "2026-03-06 00:00"));
        // A name that is already present replaces its default, so calendar("month", "3") sends the
        // defaults unchanged.
        params.put(name, value);
        List<String> all = new ArrayList<String>();
        // Flattened to the alternating name, value order that Browser.get takes.
        params.forEach((k, v) -> { all.add(k); all.add(v); });
        return admin.get("/widgets/calendar.jsp", all.toArray(new String[0]));
    }

    private static void assertFind(String regex, String page)
    {
        // Uses find, not matches, so the pattern may match anywhere in the page; the failure
        // message carries the whole page.
        assertTrue(Pattern.compile(regex).matcher(page).find(), regex + " in\n" + page);
    }

    @Test
    void calendarAndPlannerPlaceTheItemsByDate() throws Exception
    {
        String page = calendar("month", "3");
        assertFind("<td class=\"caltdb\">\\s*<a href=\"day.jsp\\?year=2026&month=03&day=04\">04</a>\\s*\\[Meeting\\]\\s*</td>", page);
        assertFind("day=17\">17</a>\\s*\\[Notes\\]", page);
        // Any unset value printed into the page would show up as the text null.
        assertTrue(!page.contains("null"), page);
        // Planner: days 04.03. and 05.03. from 09:00 in 30-minute slots; the 90-minute meeting spans
        // three rows, so the next two rows hold one cell for 05.03. only.
        assertFind("<td class=\"pcelldate\">04.03.</td>\\s*<td class=\"pcelldate\">05.03.</td>", page);
        // 90 minutes over 30-minute slots gives rowspan 3, and the second column of the row is
        // still empty.
        assertFind("09:30</td>\\s*<td class=\"pcellbody\" rowspan=\"3\">\\[Meeting\\]</td>\\s*<td class=\"pcellbody\">&nbsp;</td>", page);
        // The meeting's rowspan covers the first column of this row, so the row holds just the one
        // cell for the second day.
        assertFind("10:00</td>\\s*<td class=\"pcellbody\">\\[Lunch\\]</td>\\s*</tr>", page);
        // Still the third row the meeting covers: 09:30 plus 90 minutes ends at 11:00.
        assertFind("10:30</td>\\s*<td class=\"pcellbody\">&nbsp;</td>\\s*</tr>", page);
        // From 11:00 the meeting is over, so both columns get their own empty cell again.
        assertFind("11:00</td>\\s*<td class=\"pcellbody\">&nbsp;</td>\\s*<td class=\"pcellbody\">&nbsp;</td>", page);
    }

    @Test
    void plannerStartsAfreshAndClosesItsLastSlot() throws Exception
    {
        admin.post("/ip.jsp", "actionid", "create_stream", "_heading", "late");
        // Both times fall in the 11:30 slot, 15 minutes apart, and they are the last items of that
        // day.
        for (String[] item : new String[][] {{"Late", "2026-03-05 11:30"}, {"Later", "2026-03-05 11:45"}})
            admin.post("/ip.jsp", "actionid", "add_content", "_streamname", "late", "_heading", item[0], "_format", "yyyy-MM-dd HH:mm", "_date", item[1]);
        // The page is thrown away; the request only renders the diary planner, with its spanning
        // meeting, just before the next one.
        calendar("month", "3");
        // the meeting of the page before spans no cell of this one; both items of the last slot share its cell
        String page = calendar("stream", "late");
        // On the diary page this row had one cell under the meeting; here both columns must be
        // empty.
        assertFind("10:00</td>\\s*<td class=\"pcellbody\">&nbsp;</td>\\s*<td class=\"pcellbody\">&nbsp;</td>", page);
        // The table closes right after the 11:30 row, so the last slot is written out once, with
        // both headings in one cell.
        assertFind("11:30</td>\\s*<td class=\"pcellbody\">&nbsp;</td>\\s*<td class=\"pcellbody\">\\[Late\\]\\[Later\\]</td>\\s*</tr>\\s*</table>", page);
    }

    @Test
    void plannerReportsABadDateAQueryNotByDateAndAnUnknownFilter() throws Exception
    {
        // The from value does not fit the yyyy-MM-dd HH:mm pattern the page uses, so the parse
        // message appears inside the error paragraph.
        String bad = calendar("from", "4 March");
        assertTrue(bad.contains("<p class=\"error\">An error occurred\n: Unparseable date: \"4 March\""), bad);
        // Asking for the planner of a month query gives this message instead of a table.
        assertTrue(calendar("planner", "month").contains("dailyplanner needs a query by date (tag month)."));
        assertTrue(calendar("datefilter", "nosuch").contains("There is no text filter named nosuch."));
    }

    @Test
    void tickerShowsTheItemsInEachViewStyle() throws Exception
    {
        // Every view style must list all four items in date order and must not leave the
        // incomplete marker in the page.
        for (String style : new String[] {"marquee", "simple", "updown", "pause", "fading", "simpletable"})
        {
            String page = admin.get("/widgets/ticker.jsp", "app", app.getName(), "stream", "diary", "viewstyle", style);
            // (?s) lets .* run across line breaks between the items.
            assertFind("(?s)Meeting.*Lunch.*Notes.*Party", page);
            assertTrue(!page.contains("<!-- incomplete"), style);
        }
        assertFind("<marquee>\\s*Meeting&nbsp;", admin.get("/widgets/ticker.jsp", "app", app.getName(), "stream", "diary", "viewstyle", "marquee"));
        // property=_description shows the description instead of the heading; only the lunch item
        // has one.
        assertFind("Soup&nbsp;", admin.get("/widgets/ticker.jsp", "app", app.getName(), "stream", "diary", "viewstyle", "marquee", "property", "_description"));
        String table = admin.get("/widgets/ticker.jsp", "app", app.getName(), "stream", "diary", "viewstyle", "simpletable");
        // The number of pieces minus one counts the <tr> tags: four items give four rows.
        assertEquals(4, table.split("<tr>").length - 1, table);
        // Columns are heading, description, a date, author and a number, in that order.
        assertFind("<td>Lunch</td><td>Soup</td><td>[^<]+</td><td>admin</td><td>\\d+</td>", table);
        String updown = admin.get("/widgets/ticker.jsp", "app", app.getName(), "stream", "diary", "viewstyle", "updown", "width", "320", "height", "240");
        // Width and height are copied into both the outer and inner style exactly as given,
        // without a unit.
        assertTrue(updown.contains("style=\"position:relative;width:320;height:240;") && updown.contains("style=\"position:absolute;width:320;"), updown);
    }

    @Test
    void plannerWidgetShowsEveryDayOfAWeekWhenSummerTimeEnds() throws Exception
    {
        // The process default is saved so that finally can restore it for the other tests.
        TimeZone zone = TimeZone.getDefault();
        // In this zone summer time ends within the week of the day parsed below, so that week has
        // a day longer than 24 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try
        {
            StringWriter out = new StringWriter();
            HTMLDailyPlanner planner = new HTMLDailyPlanner();
            planner.setWriter(out);
            // An empty list leaves only the table frame, whose first row holds the day headings.
            planner.write(new WebContentList(), new SimpleDateFormat("yyyy-MM-dd").parse("2026-10-20"));
            // Only the text up to the first </tr>, the heading row, is counted.
            String days = out.toString().substring(0, out.toString().indexOf("</tr>"));
            assertEquals(1 + 7, days.split("<td>").length - 1, "the corner cell and seven days:\n" + days);
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void feedWrittenByOnePageIsReadBackByAnother() throws Exception
    {
        // The RSS page's own address, used later for feed.jsp to fetch it over HTTP.
        String address = TestBias.web() + "/widgets/rss.jsp?app=" + app.getName() + "&stream=diary";
        // The RSS text is parsed directly; the cast holds because the page writes RSS, which ROME
        // builds as a Channel.
        Channel feed = (Channel) new WireFeedInput().build(new StringReader(admin.get("/widgets/rss.jsp", "app", app.getName(), "stream", "diary")));
        assertEquals("The diary", feed.getTitle());
        List<Item> items = feed.getItems();
        assertEquals(4, items.size());
        assertEquals("http://127.0.0.1/meeting", items.get(0).getLink());
        // An item without key__url links to its contentitem.jsp page instead.
        assertTrue(items.get(1).getLink().contains("contentitem.jsp?_application=" + app.getName()), items.get(1).getLink());
        assertEquals("Soup", items.get(1).getDescription().getValue());
        assertEquals(1, items.get(2).getEnclosures().size());
        // 5 is the length of the uploaded body; the URL ends with the item's id, which the feed
        // also gives as its guid.
        assertEquals(5, items.get(2).getEnclosures().get(0).getLength());
        assertTrue(items.get(2).getEnclosures().get(0).getUrl().endsWith("_id=" + items.get(2).getGuid().getValue()));
        assertTrue(items.get(3).getEnclosures().isEmpty(), "an enclosure stays with its own item");

        // feed.jsp fetches and reads the feed over HTTP, so both pages run the same stream through
        // RSS.
        String page = admin.get("/widgets/feed.jsp", "app", app.getName(), "query", address);
        assertTrue(page.contains("<h1>The diary</h1>"), page);
        // Each list entry is heading|description|author|link; a missing description leaves two
        // bars side by side.
        assertTrue(page.contains("<li>Meeting||admin|http://127.0.0.1/meeting</li>"), page);
        assertTrue(page.contains("<li>Lunch|Soup|admin|" + items.get(1).getLink() + "</li>"), page);
    }

    @Test
    void searchQueryReadsThePageItsSettingNames() throws Exception
    {
        File resources = new File(app.getConfiguration().getResourceDir());
        resources.mkdirs();
        // Maps the data source name websearch to the query class; the file lives in this
        // application's resource directory.
        Files.writeString(new File(resources, "queries.properties").toPath(), "websearch=bias.jsp.queries.GoogleQuery\n");
        // Points the query at a test page of this web application, so its results are known.
        Configuration.navigator().getProperties().setProperty("bias.google.url", TestBias.web() + "/widgets/search.jsp");
        try
        {
            String page = admin.get("/widgets/feed.jsp", "app", app.getName(), "datasource", "websearch", "query", "cats");
            assertTrue(page.contains("<li>First cats|The first page<br>||http://127.0.0.1/one</li>"), page);
            assertTrue(page.contains("<li>Second cats|The second page<br>||http://127.0.0.1/two</li>"), page);
        }
        finally
        {
            // Removed in finally so that later tests never see the setting.
            Configuration.navigator().getProperties().remove("bias.google.url");
        }
        // Checks the removal through the application's own property lookup.
        assertNull(bias.app.BIASConfiguration.getProperty("bias.google.url"));
    }

    @Test
    void feedErrorsAreShown() throws Exception
    {
        // The path does not exist; the message names the full address that was asked for.
        String missing = admin.get("/widgets/feed.jsp", "app", app.getName(), "query", TestBias.web() + "/widgets/nosuch.xml");
        assertTrue(missing.contains("<p class=\"error\">An error occurred\n: The file was not found: " + TestBias.web() + "/widgets/nosuch.xml"), missing);
        // An unknown data source is reported by name instead of a list.
        String unknown = admin.get("/widgets/feed.jsp", "app", app.getName(), "datasource", "nosuch", "query", "x");
        assertTrue(unknown.contains(": The query type nosuch is not supported."), unknown);
    }

    @Test
    void textFiltersApplyThroughTheTagsTextfilterAttribute() throws Exception
    {
        // The lines value mixes CRLF and LF endings; the break filter below turns both into <br/>
        // and drops the trailing one.
        String page = admin.get("/widgets/filters.jsp", "app", app.getName(), "lines", "one\r\ntwo\n");
        assertTrue(page.contains("emoticon=[hi <img src=\"/icons/happy.gif\" /> &amp; bye <img src=\"/icons/wink.gif\" />]"), page);
        assertTrue(page.contains("highlight=[<b>Bob</b> and <b>bob</b>]"), page);
        assertTrue(page.contains("date=[1970-01-02]"), page);
        assertTrue(page.contains("datedefault=[1970/01/02"), page);
        assertTrue(page.contains("currency=[$1,234.50]"), page);
        assertTrue(page.contains("case=[3.4.184|QUIET]"), page);
        assertTrue(page.contains("truncate=[Hello...]"), page);
        assertTrue(page.contains("html=[|a b c]"), page);
        assertTrue(page.contains("pipe=[A B C]"), page);
        assertTrue(page.contains("percent=[12.50%]"), page);
        assertTrue(page.contains("break=[one<br/>two]"), page);
        assertTrue(page.contains("none=[As <i>is</i>]"), page);
        // A filter name the page does not know leaves the output empty.
        assertTrue(page.contains("unknown=[]"), page);
    }
}
