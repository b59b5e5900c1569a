/*
 * Formats a Date, or a string of epoch milliseconds, with a SimpleDateFormat pattern that init may
 * replace; any other value comes back as its own string form.
 */
package bias.jsp.widgets.textfilters;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This text filter formats dates in whatever way you like *
 */
public class DateFilter implements BIASTextFilter {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public void init(String match, String instructions) throws Exception {
        // Instructions replace the default pattern when given.
        if (instructions != null)
            format = new SimpleDateFormat(instructions);
    }

    public String filter(Object d) throws FilterException {
        try {
            if (d instanceof Date)
                return filter((Date) d);
            else {
                try {
                    // A numeric string such as "0" is read as milliseconds since the epoch; a
                    // NumberFormatException drops through to the plain string.
                    return filter(new Date(Long.parseLong(d.toString())));
                } catch (NumberFormatException ex) {}
            }
            return d.toString();
        } catch (Exception ex) {
            // Null input fails at toString and is wrapped here, as are formatting errors.
            throw new FilterException(this, ex);
        }
    }

    public String filter(Date d) throws Exception {
        return format.format(d);
    }
}
