/*
 * Turns a value's string form into lower case, or upper case when init got exactly "upper"; null
 * input returns null.
 */
package bias.jsp.widgets.textfilters;

public class CaseFilter implements BIASTextFilter {

    boolean upper = false;

    public void init(String match, String instructions) throws Exception {
        // Without instructions, earlier settings stay.
        if (instructions != null)
            upper = instructions.equals("upper");
    }

    public String filter(Object d) throws FilterException {
        if (d == null)
            return null;
        if (upper)
            return d.toString().toUpperCase();
        else
            return d.toString().toLowerCase();
    }

}
