package bias.jsp.widgets.textfilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The filters as the textfilter tag runs them: init(match, instructions), then filter. */
class TextFiltersTest
{
    private static BIASTextFilter init(BIASTextFilter f, String match, String instructions) throws Exception
    {
        f.init(match, instructions);
        return f;
    }

    @Test
    void pipeStripsMarkupJoinsLinesHighlightsAndTruncates() throws Exception
    {
        TextFilterPipe pipe = new TextFilterPipe();
        pipe.setFilters(new BIASTextFilter[] {
            init(new NoHTMLFilter(), null, null),
            init(new CaseFilter(), null, "upper"),
            init(new HTMLHighlightFilter(), "bob", "<b>|</b>"),
            init(new TruncateFilter(), "22", "...")});
        assertEquals("HELLO <b>BOB</b> AND A...",
            pipe.filter("<p class=\"x\">Hello <i>Bob</i>\n and <a\nhref=\"y\">alice</a></p>"));
        assertEquals("a b c", init(new BreakFilter(), null, null).filter("a\r\nb\nc\n"));
    }

    @Test
    void filtersKeepTheirDefaultsWithoutAttributes() throws Exception
    {
        long when = new GregorianCalendar(2026, 0, 2, 3, 4).getTimeInMillis();
        assertEquals("2026/01/02 03:04", init(new DateFilter(), null, null).filter(Long.toString(when)));
        assertEquals("02.01.2026", init(new DateFilter(), null, "dd.MM.yyyy").filter(new java.util.Date(when)));
        assertEquals("not a date", init(new DateFilter(), null, "dd.MM.yyyy").filter("not a date"));
        assertEquals("1234.50", init(new CurrencyFilter(), null, null).filter("1234.5"));
        assertEquals("$1,234.50", init(new CurrencyFilter(), "$", "#,##0.00").filter(1234.5));
        assertEquals("12.50%", init(new PercentageFilter(), null, null).filter("0.125"));
        assertEquals("short", init(new TruncateFilter(), null, null).filter("short"));
    }

    @Test
    void noHtmlHandlesEmptyTextAndAStrayLessThan() throws Exception
    {
        NoHTMLFilter f = new NoHTMLFilter();
        assertEquals("", f.filter(""));
        assertEquals("if a bold then", f.filter("if a <b>bold</b> then"));
        assertEquals("price ", f.filter("price < 5\nmore"), "an unclosed < hides the rest of its tag");
        assertEquals("5 > 3 is true", f.filter("5 > 3 is true"));
    }

    @Test
    void badInputEndsInFilterException() throws Exception
    {
        assertThrows(FilterException.class, () -> init(new CurrencyFilter(), null, null).filter("ten"));
        assertThrows(NumberFormatException.class, () -> new TruncateFilter().init("ten", null));
        assertThrows(FilterException.class, () -> new NoHTMLFilter().filter(null));
    }
}
