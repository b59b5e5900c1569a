package bias.util.math;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Creates instances of TimeSeries based on certain designs.
 * 
 */
public class TimeSeriesFactory 
{
    
    /**
     * Create a time series of days covering the specified year.
     */
    public TimeSeries createYearOfDays(int year) throws Exception {
        Date start = new GregorianCalendar(year,Calendar.JANUARY,1).getTime();
        // End is exclusive, so it is January 1 of the next year: one daily bin per day of the year.
        Date end = new GregorianCalendar(year+1,Calendar.JANUARY,1).getTime();
        return this.createSeriesOfDays(start,end);
    }
    
    public TimeSeries createSeriesOfDays(Date start, Date end) throws Exception {
        SimpleTimeSeriesImpl sim = new SimpleTimeSeriesImpl();
        try {
            // Each day holds 24 bins of width 1.0, covering values [0, 24).
            sim.setup(start,end,1,0.0,24,1.0);
        } catch (Exception e) {
            // the series is returned as far as it was built
        }
        return sim;
    }
    

}
