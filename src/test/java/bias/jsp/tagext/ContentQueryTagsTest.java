/*
 * Builds a news stream of three items with keys, dates, links and two uploaded files, then drives
 * the items and show test pages with query parameters and compares what they list. The links form
 * a chain, gamma to beta to alpha, which the link queries and the indented display follow. items()
 * keeps only the text between items=[ and the next ], so most checks compare short strings such as
 * 1:alpha;2:gamma;. Tests that need changes work in their own streams, which keeps news at three
 * items for the counting and paging checks.
 */
package bias.jsp.tagext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/**
 * The stream query and its query types, paging and sorting, the filters and the display
 * tags, through test pages of src/test/webapp/content over items posted to the InputProcessor page.
 */
class ContentQueryTagsTest
{
    private static Application app;
    private static TestBias.Browser admin;
    /**
     * The ids ip.jsp returns, trimmed, used both as query values and as link targets.
     */
    private static String alpha, beta, gamma;

    @BeforeAll
    static void postItems() throws Exception
    {
        app = TestBias.newApplication("cqt");
        admin = new TestBias.Browser();
        admin.login(app, "admin", "password");
        // Declares the key names colour and shape and turns text search on; the bytext queries
        // rely on it.
        act("actionid", "create_stream", "_heading", "news", "_keys", "colour shape", "_textsearch", "true");
        act("actionid", "create_stream", "_heading", "empty");
        // The file body holds the words the text queries search for.
        alpha = admin.postFile("/ip.jsp", "file", "a.txt", "hello world".getBytes(StandardCharsets.UTF_8), "actionid", "add_content", "_streamname", "news",
            "_heading", "alpha", "_description", "the first", "_date", "2024-01-05", "_format", "yyyy-MM-dd",
            "key_colour", "red", "key_price", "2", "key_qty", "3", "key_x_pos", "10", "key_y_pos", "20").trim();
        // Beta has no file, so the text queries never find it.
        beta = act("actionid", "add_content", "_streamname", "news", "_heading", "beta", "_description", "the second", "_date", "2024-02-10", "_format", "yyyy-MM-dd",
            "key_colour", "blue", "key_price", "5", "key_qty", "1", "key__linkto", alpha, "key_x_pos", "30", "key_y_pos", "40");
        // Gamma alone has shape round, and it links to beta, which links to alpha.
        gamma = admin.postFile("/ip.jsp", "file", "g.txt", "goodbye world".getBytes(StandardCharsets.UTF_8), "actionid", "add_content", "_streamname", "news",
            "_heading", "gamma", "_description", "the third", "_date", "2024-03-15", "_format", "yyyy-MM-dd",
            "key_colour", "red", "key_shape", "round", "key_price", "1", "key_qty", "1", "key__linkto", beta, "key_x_pos", "50", "key_y_pos", "60").trim();
    }

    private static String act(String... params) throws Exception
    {
        return admin.post("/ip.jsp", params).trim();
    }

    /** The indexes and headings the items page lists, by default for stream news sorted by heading. */
    private static String items(String... params) throws Exception
    {
        Map<String, String> all = new LinkedHashMap<>(Map.of("stream", "news", "orderby", "_heading"));
        // Pairs are read two at a time; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < params.length; i += 2)
            all.put(params[i], params[i + 1]);
        List<String> list = new ArrayList<>();
        all.forEach((name, value) -> { list.add(name); list.add(value); });
        String page = admin.get("/content/items.jsp", list.toArray(new String[0]));
        int start = page.indexOf("items=[");
        // 7 is the length of items=[; the slice runs to the first ] after the marker.
        return page.substring(start + 7, page.indexOf(']', start));
    }

    @Test
    void eachQueryTypeFindsItsItems() throws Exception
    {
        assertEquals("1:alpha;2:beta;3:gamma;", items());
        assertEquals("1:alpha;2:gamma;", items("qt", "bykey_and", "colour", "red"));
        assertEquals("1:gamma;", items("qt", "bykey_and", "colour", "red", "shape", "round"));
        assertEquals("1:beta;2:gamma;", items("qt", "bykey_or", "colour", "blue", "shape", "round"));
        assertEquals("1:alpha;", items("qt", "bytext_and", "query", "hello world"));
        // The OR query finds each item whose file holds either word.
        assertEquals("1:alpha;2:gamma;", items("qt", "bytext_or", "query", "hello goodbye"));
        assertEquals("1:beta;", items("qt", "byheading", "query", "beta"));
        assertEquals("1:gamma;", items("qt", "byid", "query", gamma));
        // Starting from gamma, the links lead to beta and then alpha, so all three are found.
        assertEquals("1:alpha;2:beta;3:gamma;", items("qt", "bylinks", "query", gamma));
        assertEquals("1:alpha;", items("qt", "bydate", "from", "2024-01-01", "to", "2024-02-01", "format", "yyyy-MM-dd"));
        // Beta's date falls at the start of its day, before the window opens, and gamma's date
        // falls inside it.
        assertEquals("1:gamma;", items("qt", "bydate", "from", "2024-02-10 12:00", "to", "2024-03-16 00:00", "format", "1"), "12:00 is noon");
        // Only beta's date lies within the span that the duration gives from the start.
        assertEquals("1:beta;", items("qt", "bydate_duration", "from", "2024-02-01 00:00", "format", "1", "duration", "0-1-0 0:0"));
    }

    @Test
    void pagesAndOrderAndQueryInfo() throws Exception
    {
        // Descending by heading gives gamma, beta, alpha; page 2 of size 1 is beta, and the index
        // starts again at 1.
        assertEquals("1:beta;", items("page", "2", "pagesize", "1", "ascending", "false"));
        // Prices 1, 2 and 5 give gamma, alpha, beta.
        assertEquals("1:gamma;2:alpha;3:beta;", items("orderby", "price"));
        assertTrue(admin.get("/content/items.jsp", "stream", "news", "pagesize", "1", "page", "3").contains("info=[news|cnt|1|3|3|3|1]"));
        assertTrue(admin.get("/content/items.jsp", "stream", "news", "pagesize", "3").contains("info=[news|cnt|3|3|1|1|3]"));
    }

    @Test
    void queryErrorsAreShownWhereThePageAsks() throws Exception
    {
        String page = admin.get("/content/items.jsp", "stream", "nosuch");
        assertTrue(page.contains("error=[Stream not found"), page);
        page = admin.get("/content/items.jsp", "stream", "news", "qt", "bydate", "from", "yesterday", "to", "2024-02-01", "format", "yyyy-MM-dd");
        // Either form is accepted, with the quotes escaped as HTML or left as they are.
        assertTrue(page.contains("Unparseable date: &quot;yesterday&quot;") || page.contains("Unparseable date: \"yesterday\""), page);
        // Where the items would go, the list starts with an HTML comment instead.
        assertTrue(page.contains("items=[<!--"), page);
    }

    @Test
    void unlinkRemovesTheLink() throws Exception
    {
        act("actionid", "create_stream", "_heading", "chain");
        String first = act("actionid", "add_content", "_streamname", "chain", "_heading", "first");
        String second = act("actionid", "add_content", "_streamname", "chain", "_heading", "second", "key__linkto", first);
        assertEquals("1:first;2:second;", items("stream", "chain", "qt", "bylinks", "query", second));
        // First now links back to second, so the links form a circle.
        act("actionid", "update_content", "_streamname", "chain", "_id", first, "_heading", "first", "key__linkto", second);
        assertTrue(admin.get("/content/items.jsp", "stream", "chain", "qt", "bylinks", "query", second).contains("Too many results: the limit is 100."), "a circle of links");
        // unlink takes the stream's numeric id and the item's id.
        int sid = app.getServices().getContentManagementService().getTopic("chain").getId();
        app.getServices().getContentManagementService().unlink(sid, Integer.parseInt(second));
        // With its link removed, second reaches nothing else.
        assertEquals("1:second;", items("stream", "chain", "qt", "bylinks", "query", second));
    }

    @Test
    void displayTagsShowTheItems() throws Exception
    {
        // twice: the container reuses the tag handlers, which must start afresh
        for (int i = 0; i < 2; i++)
        {
            String page = admin.get("/content/show.jsp", "stream", "news", "heading", "beta",
                "ftype", "bykey_and", "fquery", "colour=red", "qt", "bykey_or", "colour", "blue", "shape", "round");
            // Whitespace is stripped before comparing; three items in two columns leave one cell
            // filled with &nbsp;.
            assertTrue(page.replaceAll("\\s", "").contains("<table><tr><td>alpha</td><td>beta</td></tr><tr><td>gamma</td><td>&nbsp;</td></tr></table>"), page);
            // Each step along the link chain adds one dash cell: alpha none, beta one, gamma two.
            assertTrue(page.contains("<td width=\"100%\">alpha</td>") && page.contains("<td nowrap>-</td><td width=\"100%\">beta</td>")
                && page.contains("<td nowrap>-</td><td nowrap>-</td><td width=\"100%\">gamma</td>"), page);
            assertTrue(page.contains("variable=[the second]"), page);
            // Sum of price 2+5+1=8; the price times qty products are 6, 5 and 1, summing to 12.
            assertTrue(page.contains("sum=[8.0] multiplysum=[12.0]") && page.contains("rows=[6.0;5.0;1.0;]"), page);
            // The colour=red filter keeps alpha and gamma; the OR query of blue colour or round
            // shape gives beta and gamma.
            assertTrue(page.contains("filtered=[alpha;gamma;]") && page.contains("filter=[beta;gamma;]"), page);
            assertTrue(page.contains("null=[1;2;3;]") && page.contains("all=[alpha;beta;gamma;]"), page);
            // Each item gets an absolutely placed DIV numbered from 1, and the script moves them;
            // end shows the page finished.
            assertTrue(page.contains("<DIV id=\"div_m1\" STYLE=\"position: absolute; left :0; top:0;\" >alpha</DIV>")
                && page.contains("div_m3.style.left = myLeft;") && page.contains("<p>end</p>"), page);
        }
        // No item is headed delta, so the variable falls back to none, and a byheading query
        // without a query value finds nothing.
        String page = admin.get("/content/show.jsp", "stream", "news", "heading", "delta", "ftype", "bytext_and", "fquery", "world", "qt", "byheading");
        // a word search keeps the order of its hits
        assertTrue(page.contains("variable=[none]") && page.contains("filter=[]")
            && (page.contains("filtered=[alpha;gamma;]") || page.contains("filtered=[gamma;alpha;]")), page);
        // An empty stream gives an empty table and no map DIV, yet the page still runs to its end.
        page = admin.get("/content/show.jsp", "stream", "empty", "ftype", "bykey_and", "fquery", "colour=red");
        assertTrue(page.contains("<table></table>") && page.contains("all=[]") && page.contains("<p>end</p>"), page);
        assertFalse(page.contains("<td") || page.contains("</DIV>"), page);
        // an item that matches both parts of an OR filter is listed once
        page = admin.get("/content/show.jsp", "stream", "news", "ftype", "bykey_or", "fquery", "colour=red;shape=round");
        assertTrue(page.contains("filtered=[alpha;gamma;]"), page);
    }

    @Test
    void mapReportsAnItemWithoutAPosition() throws Exception
    {
        act("actionid", "create_stream", "_heading", "places");
        // The item has no x_pos or y_pos keys.
        act("actionid", "add_content", "_streamname", "places", "_heading", "nowhere", "key_price", "1", "key_qty", "1");
        String page = admin.get("/content/show.jsp", "stream", "places", "ftype", "bykey_and");
        // The DIV for the item is written before the map tag reports its error.
        assertTrue(page.contains(">nowhere</DIV>") && page.contains("Error executing tag: bias.jsp.tagext.MapTag"), page);
    }
}
