package bias.util.math;

import java.util.Date;

public interface TimeSeries 
{

    /**
     * Add a value to a bin based on the Date.
     * @param value
     * @param data
     */
    public void add(Date value, double data);
    
    /**
     * number is how many items the value counts for in its bin's histogram.
     */
    public void add(Date value, double data, int number);
    
    /** Retrieve one time bin.*/
    public Histogram get(int bin);
    
    /** @return number of time bins.*/
    public int size();
    
    /** @return date at the beginning of the bin.*/
    public Date getTime(int bin);

}
