/*
 * Writes a plain-text listing of a TimeSeries: a header line, then one line per time bin giving
 * its start date and its total count.
 */
package bias.util.math;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class TimeSeriesHelper {

    private TimeSeries series;
    
    public TimeSeriesHelper(TimeSeries ts) {
        this.series = ts;
    }

    public void print(Writer writer) {
        PrintWriter pw = new PrintWriter(writer);
        pw.println("TimeSeries");
        for (int i = 0; i < series.size(); i++) {
            pw.println(series.get(i).getPeriodFrom()+" "+series.get(i).getTotal());
        }
        pw.flush();
    }
    
    /**
     * The wrapping PrintWriter is passed to print(Writer), which flushes through it; the stream
     * itself is not closed.
     */
    public void print(OutputStream stream) {
        PrintWriter pw = new PrintWriter(stream);
        this.print(pw);
    }
}
