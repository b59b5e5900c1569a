/*
 * Holds one histogram bin: a count of items, the value range starting at low and spanning width,
 * and a scratch value that clear resets along with the count.
 */
package bias.util.math;

public class HistogramCategory 
{
    /** Number of items in this category.*/
    private long m_Number = 0;

    /** Value of smallest item to fall in this category. */
    private double m_Low = 0.0;

    /** Value range of this category. */
    private double m_Width = 1.0;
    /**
     * Set and read only by callers; it never affects the count or the range.
     */
    private double m_TempValue = 0;

    public HistogramCategory(double low, double width) 
    {
        m_Low = low;
        m_Width = width;
    }

    public long getNumber() {
        return m_Number;
    }

    public void add(long howmany) {
        m_Number += howmany;
    }

    public double getLow() {
        return m_Low;
    }

    public double getWidth() {
        return m_Width;
    }

    public double getHigh() {
        return (m_Low + m_Width);
    }

    /**
     * The range is half-open, so a value equal to getHigh belongs to the next bin; with low 2.0
     * and width 1.0 this accepts 2.0 and 2.99 but not 3.0.
     */
    public boolean isInside(double value) {
        return value >= this.getLow() && value < this.getHigh();
    }

    public void clear() {
        this.m_Number = 0;
        m_TempValue = 0;
    }

    public void setTempValue(double value) {
        m_TempValue = value;
    }

    public double getTempValue() {
        return m_TempValue;
    }

}
