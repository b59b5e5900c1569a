package bias.jsp.widgets.textfilters;

/**
 * Common interface for filters that turn an object into formatted text.
 *  
 */

public interface BIASTextFilter {

    /**
     * Called when each filter instance is created.
     */
    void init(String match, String instructions) throws Exception;

    /**
     * Filter method. Pass in an object and get a string result from a filter mechanism.
     */
    public String filter(Object d) throws FilterException;

}
