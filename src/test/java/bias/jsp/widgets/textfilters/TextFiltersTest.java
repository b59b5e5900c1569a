/*
 * Runs the text filter classes directly, without a page, as init with match and instructions and
 * then filter. Checks the defaults when both arguments are null and how NoHTMLFilter strips tags
 * that span lines or hold a lone <. Also checks which bad input ends in FilterException, which
 * exception escapes directly, and which input passes through unchanged.
 */
package bias.jsp.widgets.textfilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Rules and error paths of the filters beyond the pages of WidgetsTest, run as the textfilter tag
 * runs them: init(match, instructions), then filter.
 */
class TextFiltersTest
{
    /**
     * Returns the filter so that a test can call filter on the same line.
     */
    private static BIASTextFilter init(BIASTextFilter f, String match, String instructions) throws Exception
    {
        f.init(match, instructions);
        return f;
    }

    @Test
    void filtersKeepTheirDefaultsWithoutAttributes() throws Exception
    {
        // Without instructions, the currency filter gives two decimals with no grouping and no
        // symbol.
        assertEquals("1234.50", init(new CurrencyFilter(), null, null).filter("1234.5"));
        assertEquals("short", init(new TruncateFilter(), null, null).filter("short"));
        // CRLF and LF both become one space, and the trailing line break is dropped.
        assertEquals("a b c", init(new BreakFilter(), null, null).filter("a\r\nb\nc\n"));
    }

    @Test
    void noHtmlDropsTagsOverLinesAndAStrayLessThan() throws Exception
    {
        NoHTMLFilter f = new NoHTMLFilter();
        // Attributes and line breaks inside tags go with the tag; a line break between tags is
        // dropped and the space after it kept.
        assertEquals("Hello Bob and alice", f.filter("<p class=\"x\">Hello <i>Bob</i>\n and <a\nhref=\"y\">alice</a></p>"));
        assertEquals("price ", f.filter("price < 5\nmore"), "an unclosed < hides the rest of its tag");
        assertEquals("5 > 3 is true", f.filter("5 > 3 is true"));
        assertEquals("", f.filter(""));
    }

    @Test
    void badInputEndsInFilterException() throws Exception
    {
        assertThrows(FilterException.class, () -> init(new CurrencyFilter(), null, null).filter("ten"));
        // The match value is read as a number in init, and its NumberFormatException is not
        // wrapped.
        assertThrows(NumberFormatException.class, () -> new TruncateFilter().init("ten", null));
        assertThrows(FilterException.class, () -> new NoHTMLFilter().filter(null));
        assertEquals("not a date", init(new DateFilter(), null, "dd.MM.yyyy").filter("not a date"), "text that is not a date passes unchanged");
    }
}
