package bias.jsp.widgets.textfilters;

public class TruncateFilter implements BIASTextFilter {

    int maxlength = 20;
    String putwhat;

    public void init(String match, String instructions) throws Exception {
        // Match, when given, must be an integer and sets the length kept. Instructions are
        // appended only when the text is cut.
        if (match != null)
            maxlength = Integer.parseInt(match);
        if (instructions != null)
            putwhat = instructions;
        else
            putwhat = "";
    }

    public String filter(Object value) throws FilterException {
        try {
            return filter(value.toString());
        } catch (Exception ex) {
            throw new FilterException(this, ex);
        }
    }

    private String filter(String value) throws Exception {
        // With length 5 and "...", "Hello world" gives "Hello...", so the result can exceed
        // maxlength by the suffix length.
        if (value.length() <= maxlength) {
            return value;
        } else {
            StringBuffer result = new StringBuffer(maxlength + 3);
            result.append(value.substring(0, maxlength));
            result.append(putwhat);
            return result.toString();
        }
    }

}
