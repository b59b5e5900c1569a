/*
 * Checks Histogram and TimeSeries: values fall into unit-width bins or the below and above
 * counters, and counts add up through add and merge. A year of days puts each timestamp in its
 * day's hour bin and prints one line per day.
 */
package bias.util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class MathTest
{
    @Test
    void histogramCountsBinsBelowAndAbove()
    {
        Histogram hist = new Histogram(0.0, 10, 1.0);
        // With start 0 and width 1, 2.5 and 2.6 fall in bin 2, 3.0 in bin 3, -1.0 below and 10.0
        // above.
        for (double v : new double[] {2.5, 0.25, 2.6, 4.5, 3.0, -1.0, 10.0, 9.99})
        {
            hist.add(v);
        }
        assertEquals(2, hist.getCategory(2).getNumber());
        assertEquals(1, hist.getCategory(3).getNumber(), "upper bound of bin 2 is exclusive");
        assertEquals(1, hist.getBelow().getNumber());
        assertEquals(1, hist.getAbove().getNumber());
        assertEquals(8, hist.getTotal());
        assertEquals(2, hist.cumulative(2), "below plus bins 0 and 1");
        // Bin 2 holds 2 of 8 values, so 0.25; an index past the last bin gives 0.
        assertEquals(0.25, hist.getFraction(2), 1e-9);
        assertEquals(0.0, hist.getFraction(42), 1e-9);
        assertEquals(-1.0, hist.getMin(), 1e-9);
        assertEquals(10.0, hist.getMax(), 1e-9);

        Histogram other = new Histogram(0.0, 10, 1.0);
        other.add(2.1, 3);
        hist.merge(other);
        // Merging three values of 2.1 raises bin 2 from 2 to 5.
        assertEquals(5, hist.getCategory(2).getNumber());
    }

    @Test
    void histogramOfPositiveValuesWithCountsHasTheirMinimumAndAverage()
    {
        Histogram hist = new Histogram(0.0, 10, 1.0);
        hist.add(2.5, 3);
        hist.add(4.5);
        assertEquals(2.5, hist.getMin(), 1e-9);
        // A count of 3 weighs 2.5 three times: 7.5 + 4.5 = 12 over 4 values, average 3.
        assertEquals(12.0, hist.getSum(), 1e-9);
        assertEquals(3.0, hist.getAverage(), 1e-9);
    }

    @Test
    void yearOfDaysTimeSeriesPutsEachDayInItsBin() throws Exception
    {
        TimeSeries series = new TimeSeriesFactory().createYearOfDays(2025);
        assertEquals(365, series.size());
        series.add(new GregorianCalendar(2025, Calendar.JANUARY, 1, 13, 0).getTime(), 13.5);
        series.add(new GregorianCalendar(2025, Calendar.DECEMBER, 31, 8, 0).getTime(), 8.0, 2);
        assertEquals(1, series.get(0).getCategory(13).getNumber());
        assertEquals(2, series.get(364).getCategory(8).getNumber());
        // Index 59 skips 31 January and 28 February days.
        assertEquals(new GregorianCalendar(2025, Calendar.MARCH, 1).getTime(), series.getTime(59));

        StringWriter out = new StringWriter();
        new TimeSeriesHelper(series).print(out);
        String[] lines = out.toString().split("\\R");
        assertEquals("TimeSeries", lines[0]);
        // One header line plus 365 day lines.
        assertEquals(366, lines.length);
        assertEquals(true, lines[365].endsWith(" 2"));
    }
}
