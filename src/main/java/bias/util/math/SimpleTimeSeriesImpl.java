/*
 * Splits a time range into consecutive periods, each with its own Histogram of values, and sends
 * each dated value to the histogram whose period contains it. setup must run before add or
 * getTime(Date), because it creates the period list and the below and above histograms that lookup
 * reads. Dates before the first period go to the below histogram, and dates at or after the end go
 * to the above histogram.
 */
package bias.util.math;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class SimpleTimeSeriesImpl implements TimeSeries 
{
    protected Vector m_Data = new Vector();
    private Histogram m_Above;
    private Histogram m_Below;
    private long m_BinWidth = 0;
    private GregorianCalendar m_Cal = new GregorianCalendar();
    private int m_Period = Calendar.DATE;
    private long MSECS_IN_DAY = 24 * 60 * 60 * 1000;

    public Date start;
    public Date end;
    public int days;

    public SimpleTimeSeriesImpl() 
    {
    }

    public void add(Date value, double data) {
        this.getTime(value).add(data);
    }

    public void add(Date value, double data, int number) {
        this.getTime(value).add(data, number);
    }

    /**
     * Returns the last period whose start is not after the date; with starts Jan 1, Jan 2 and Jan
     * 3, noon on Jan 2 first passes the check at index 1 and then fails it at index 2, so get(1)
     * is returned.
     */
    public Histogram getTime(Date value) {

        if (value.getTime() < getTime(0).getTime()) 
        {
            return m_Below;
        }
        if (value.getTime()>= m_Above.getPeriodFrom().getTime())
        {
            return m_Above;
        }
            if (this.size()==1) 
            {
                return this.get(0);
            }
            for (int i = 1; i < size(); i++) 
            {
              if (value.getTime() < getTime(i).getTime()) 
              {
                  return get(i-1);
              }
            }
            return get(size() - 1);
    }

    public Histogram get(int bin) {
        return (Histogram) this.m_Data.elementAt(bin);
    }

    public Date getTime(int bin) {
        Histogram cat = get(bin);
        return cat.getPeriodFrom();
    }

    public int size() {
        return m_Data.size();
    }

    /** For initialisation */
    protected void setup(Date start, Date end, int days, double elementstart,
                         int elementbins, double elementbinwidth) throws Exception {
        m_Below = new Histogram(elementstart, elementbins,
                                     elementbinwidth);
        this.m_Above = new Histogram(elementstart,
                                     elementbins, elementbinwidth);
        this.m_Data.removeAllElements();
        this.m_Cal.setTime(start);
        int i = 0;
        // Each period starts where the last one began plus days calendar days, so the calendar
        // handles month lengths and clock changes; only a period's start is compared with end.
        while (this.m_Cal.getTime().getTime() < end.getTime()) 
        {
            Histogram cat = new Histogram(elementstart,
                                               elementbins, elementbinwidth);
            cat.setPeriodReferredTo(this.m_Cal.getTime(),null);
            m_Data.addElement(cat);
            this.m_Cal.add(m_Period, days);
            // The count is checked after each period is added, so 366 periods pass, while a 367th
            // is added and then the exception is thrown.
            if (++i > 366)
            {
              throw new Exception("TimeSeries too large");
            }
        }
        // Dates at or after end are sent here by getTime(Date), so end is exclusive for the
        // regular periods.
        this.m_Above.setPeriodReferredTo(end,null);
    }
    

}
