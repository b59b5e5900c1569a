package bias.jsp.widgets.textfilters;

/**
 * A generic text filter exception
 * 
 */

public class FilterException extends Exception {

    private BIASTextFilter filter;
    private Exception original;

    /**
     * The wrapped exception is kept only in a field, not passed to super as the cause, so read it
     * through getOriginal.
     */
    public FilterException(BIASTextFilter filter, Exception ex) {
        super();
        this.filter = filter;
        original = ex;
    }

    /**
     * Return the filter implementation which threw this exception
     */
    public BIASTextFilter getFilter() {
        return filter;
    }

    /**
     * Return the original exception
     */
    public Exception getOriginal() {
        return original;
    }

}
