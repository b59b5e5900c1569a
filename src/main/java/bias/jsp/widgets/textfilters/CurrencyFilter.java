package bias.jsp.widgets.textfilters;

import java.text.DecimalFormat;

public class CurrencyFilter implements BIASTextFilter {

    private DecimalFormat format = new DecimalFormat("0.00");
    private String dollarsign = "";

    /**
     * The match becomes a prefix, and instructions replace the pattern when given. For example, "$"
     * with "#,##0.00" turns 1234.5 into "$1,234.50".
     */
    public void init(String match, String instructions) throws Exception {

        if (match != null)
            dollarsign = match;
        if (instructions != null)
            format = new DecimalFormat(instructions);
    }

    public String filter(Object value) throws FilterException {
        try {
            return dollarsign + format.format(Double.parseDouble(value.toString()));
        } catch (Exception ex) {
            throw new FilterException(this, ex);
        }
    }

}
