/* Stand-in for the outside library com.vaultagemedia.apputils: only the members BIAS calls. */
package com.vaultagemedia.apputils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Steps through several dimensions like an odometer. Each dimension counts calendar steps from a
 * start time. The first dimension added turns fastest; when it wraps round it carries into the
 * next one. Once the last dimension wraps, the iterator has clocked.
 */
public class XIterator
{
    private static class Dimension
    {
        long start;
        int field;
        int step;
        int count;
        int index;
    }

    private final List<Dimension> dimensions = new ArrayList<Dimension>();
    private boolean clocked = false;

    /**
     * Adds a dimension.
     *
     * @param start the first value, in milliseconds.
     * @param calendarField the Calendar field a step adds to, e.g. Calendar.MINUTE.
     * @param step how much each step adds to that field.
     * @param count the number of values before the dimension wraps.
     */
    public void addDimension(long start, int calendarField, int step, int count)
    {
        Dimension d = new Dimension();
        d.start = start;
        d.field = calendarField;
        d.step = step;
        d.count = count;
        dimensions.add(d);
    }

    /**
     * Advances the first dimension by one step, carrying into the next ones as they wrap.
     */
    public void click()
    {
        for (Dimension d : dimensions)
        {
            d.index++;
            if (d.index < d.count)
            {
                return;
            }
            d.index = 0;
        }
        clocked = true;
    }

    /**
     * @return true if the dimension is at its first value.
     */
    public boolean atStart(int dimension)
    {
        return dimensions.get(dimension).index == 0;
    }

    /**
     * @return the current value of the dimension, in milliseconds.
     */
    public long read(int dimension)
    {
        Dimension d = dimensions.get(dimension);
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(d.start);
        cal.add(d.field, d.index * d.step);
        return cal.getTimeInMillis();
    }

    /**
     * @return true once the last dimension has wrapped round.
     */
    public boolean hasClocked()
    {
        return clocked;
    }

    /**
     * Puts every dimension back to its first value.
     */
    public void reset()
    {
        for (Dimension d : dimensions)
        {
            d.index = 0;
        }
        clocked = false;
    }
}
