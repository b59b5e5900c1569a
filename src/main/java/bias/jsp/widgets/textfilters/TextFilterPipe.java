package bias.jsp.widgets.textfilters;

/**
 * Simple pipe which takes in a string and pipes it through a bunch of filters.
 * The results of one filter are fed as the input to the next. Initialization
 * should provide all of the filters.
 * 
 */
public class TextFilterPipe implements BIASTextFilter {

    private BIASTextFilter[] filters;

    public void setFilters(BIASTextFilter[] filters) {
        this.filters = filters;
    }

    public void init(String match, String instructions) throws Exception {
    }

    /**
     * setFilters must supply at least one filter first. The first filter gets the original object,
     * and each later one gets the previous String result, null included.
     */
    public String filter(Object d) throws FilterException {
        String result = filters[0].filter(d);
        for (int i = 1; i < filters.length; i++)
            result = filters[i].filter(result);
        return result;
    }
}
