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
        // End is exclusive, so December 31 itself falls into the above histogram. A non-leap year
        // therefore gives 364 daily bins.
        Date end = new GregorianCalendar(year,Calendar.DECEMBER,31).getTime();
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
