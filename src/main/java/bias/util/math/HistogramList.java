/*
 * Typed wrapper over a Vector of Histogram objects in insertion order; elementAt casts each stored
 * element back to Histogram.
 */
package bias.util.math;

import java.util.Vector;

public class HistogramList 
{
    private Vector data = new Vector();
    
    public Histogram elementAt(int index) {
        return (Histogram)data.elementAt(index);
    }
    
    public void addElement(Histogram value) {
        data.addElement(value);
    }
    
    public int size() {
        return data.size();
    }
}
