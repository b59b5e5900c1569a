/*
 * Parses the value's string form as a number, multiplies it by 100, formats it and appends a
 * percent sign; 0.125 becomes "12.50%".
 */
package bias.jsp.widgets.textfilters;

import java.text.DecimalFormat;

public class PercentageFilter implements BIASTextFilter {

    private DecimalFormat format = new DecimalFormat("0.00");

    public void init(String match, String instructions) throws Exception {
        if (instructions != null)
            format = new DecimalFormat(instructions);
    }

    public String filter(Object d) throws FilterException {
        try {
            return format.format(Double.parseDouble(d.toString()) * 100) + "%";
        } catch (Exception ex) {
            // Null or non-numeric input is wrapped here.
            throw new FilterException(this, ex);
        }
    }

}
