package bias.util.math;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Fixed-width bins starting at m_Start. Values below the first bin are counted in m_Below, and
 * values at or past the last bin's upper limit are counted in m_Above.
 */
public class Histogram 
{
    /**
     * Period for which this histogram is measured.
     */
    private Date m_TimeFrom = null;
    private Date m_TimeTo = null;
    
    protected Vector m_Data = new Vector();
    private HistogramCategory m_Above;
    private HistogramCategory m_Below;
    private double m_Start = 0;
    private double m_BinWidth = 0;
    
    // statistics
    private double m_Min;
    private double m_Max;
    private double m_Sum;
    
    public Histogram()
    {
        // A single bin covering [0.0, 1.0).
        this(0.0,1,1.0);
    }

    /**
     * 
     * @param start lower limit of the first bin.
     * @param bins number of bins; values below 1 are replaced by 1.
     * @param binwidth width of each bin; values not above 0 are replaced by 1.0.
     */
    public Histogram(double start, int bins, double binwidth)
    {
        if (bins <= 0)
        {
            bins = 1;
        }
        if (binwidth <= 0)
        {
            binwidth = 1.0;
        }
        this.m_Start = start;
        this.m_BinWidth = binwidth;
        this.setup(bins);
        this.m_Below = new HistogramCategory(0.0,1.0);
        this.m_Above = new HistogramCategory(0.0,1.0);
        this.clear();
    }
    
    public void clear() 
    {
        // Min and max start at opposite infinities, so the next add sets both.
        this.m_Min = Double.POSITIVE_INFINITY;
        this.m_Max = Double.NEGATIVE_INFINITY;
        this.m_Sum = 0;
        m_Below.clear();
        m_Above.clear();

        for (int i = 0; i < this.numberOfCategories(); i++) 
        {
            this.getCategory(i).clear();
        }
    }
    
    protected void setup(int bins) 
    {
        this.m_Data.removeAllElements();
        // Bin i covers [start + i*width, start + (i+1)*width). For example, with start 0.0 and
        // width 1.0, bin 2 covers [2.0, 3.0).
        for (int i = 0; i < bins ; i++) 
        {
            HistogramCategory cat = new HistogramCategory(this.m_Start + i
                                                          * this.m_BinWidth,
                                                          this.m_BinWidth);
            this.m_Data.addElement(cat);
        }
    }
    

    
    public void setPeriodReferredTo(Date from, Date to)
    {
        this.m_TimeFrom = from;
        this.m_TimeTo = to;
    }
    
    public Date getPeriodFrom()
    {
        return this.m_TimeFrom;
    }
    
    public Date getPeriodTo()
    {
        return this.m_TimeTo;
    }
    
    /**
     * @return the sum of all the items in the data objects.
     */
    public long getTotal() 
    {
        // The total is the below count, plus every bin, plus the above count.
        return cumulative(numberOfCategories())+m_Above.getNumber();
        
    }

    /**
     * @return number of items below the first bin plus those in bins 0 until 'bin' (exclusive).
     */
    public long cumulative(int bin) 
    {
        // The below count is included first, so cumulative(0) is the number of items below the
        // first bin.
        long result = this.m_Below.getNumber();
        for (int i = 0; i < bin; i++) 
        {
            result = result + getCategory(i).getNumber();
          
        }
        return result;
    }

    public double getFraction(int bin) 
    {
        // An index outside 0..size()-1 makes getCategory throw, and the catch turns that into 0.
        try {
            return ((double) getCategory(bin).getNumber()) / ((double) getTotal());
        } catch (Exception ex) {
            return 0;
        }
    }

    public double cumulativeFraction(int bin) {
        try {
            return ((double) cumulative(bin)) / ((double) getTotal());
        } catch (Exception ex) {
            return 0;
        }
    }

    public double getPercent(int bin) {
        return 100.0*getFraction(bin);

    }

    public double valueOfFraction(int fraction) {
        return this.m_Below.getHigh();

    }

    public int numberOfCategories() {
        return this.size();
    }

    /**
     * @return number of bins.
     */
    public int size() {
        return m_Data.size();
    }

    public double getMax() {
        return m_Max;
    }

    public double getMin() {
        return m_Min;
    }

    public double getSum() 
    {
        return this.m_Sum;
    }

    public double getAverage() {
        try {
            return getSum() / (double) getTotal();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Merge the given Histogram with this one. The number of bins and the limits of the bins
     * of both the input and this instance must be identical. 
     * 
     * Only the counts of the bins are merged.
     * 
     * @param value
     */
    public void merge(Histogram value) 
    {
        // Loops over this instance's bins only, so the argument must have at least as many bins.
        // Below, above, min, max and sum are left unchanged.
        for (int i = 0; i < this.numberOfCategories(); i++) 
        {
            this.getCategory(i).add(value.getCategory(i).getNumber());
        }
    }
    
    public HistogramCategory getBelow() {
        return m_Below;
    }

    public HistogramCategory getAbove() {
        return m_Above;
    }

    public HistogramCategory getCategory(int index) {
        return (HistogramCategory) m_Data.get(index);

    }

    public HistogramCategory getCategoryAt(double value) {
        // A NaN value fails every comparison, so it ends up in m_Above.
        if (value < this.getCategory(0).getLow()) 
        {
            return this.m_Below;
        }
        for (int i = 0; i < this.numberOfCategories(); i++) 
        {
            HistogramCategory cat = this.getCategory(i);
            if (cat.isInside(value)) 
            {
                return cat;
            }
        }
        return this.m_Above;
    }

    public void add(double value) {
        this.add(value, 1);
    }

    public void add(double value, int num) 
    {
        // Min and max are updated once per call; the sum takes the value num times, as the total counts it.
        if (value > this.m_Max) 
        {
            this.m_Max = value;
        }
        if (value < this.m_Min) 
        {
            this.m_Min = value;
        }
        this.m_Sum += value * num;
        this.getCategoryAt(value).add(num);
    }

    public void print(final PrintStream out) 
    {
        out.println("Histogram");
        for (int i = 0; i < this.numberOfCategories(); i++) 
        {
            HistogramCategory cat = this.getCategory(i);
            // Only the regular bins are printed; the below and above counts are not shown.
            out.println(cat.getLow() + " " + cat.getNumber());
        }
    }

    /**
     * For testing only.
     */
    public static void main(String args[]) 
    {
        // Ten bins covering [0, 10). For example, 8.0 and 8.2 both land in bin 8.
        Histogram hist = new Histogram(0.0, 10, 1.0);
        hist.add(2.5, 1);
        hist.add(0.25, 1);
        hist.add(2.6, 1);
        hist.add(4.5, 1);
        hist.add(5.5, 1);
        hist.add(4.3, 1);
        hist.add(6.5, 1);
        hist.add(8.0, 1);
        hist.add(8.2, 1);
        hist.add(9.3, 1);
        hist.print(System.out);
    }

}
