/*
 * Searches the content management system inside one named stream, choosing the kind of search from
 * the "_querytype" parameter. query() maps each type name to one search method, and each method
 * reads its own parameters from the tag and calls the content management service with the stream's
 * id. The date searches store the range they used in the from and to fields, so a page can read it
 * back through getFromdate and getTodate after the query has run.
 */
package bias.jsp.queries;

import bias.app.contman.ContentKey;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ParameterNotFoundException;
import bias.jsp.ThrowException;
import bias.jsp.tagext.TagParamsFacade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Retrieves contents from content management system.
 */
public class BIASContManQuery extends BIASQuery
{
    /**
     * The start and end of the range used by the last date search; both stay null until a date
     * search runs.
     */
    private Date from = null;
    private Date to = null;

    public Date getFromdate() {
        return from;
    }

    public Date getTodate() {
        return to;
    }


    /**
     * A stream name is required here; the topic is then looked up by that name, so every search
     * works on that topic's id.
     */
    @Override
    public ContentTopic getStream() throws Exception
    {
        if(stream == null)
            ThrowException.streamNotSpecified();

        return app.getServices().getContentManagementService().getTopic(stream);
    }

    /**
     * "_querytype" defaults to "bystream"; a name not listed below goes to queryTypeNotSupported,
     * and then null is returned.
     */
    @Override
    public WebContentList query() throws Exception
    {
        String type = null;
        type = tag.getParameter("_querytype", "bystream");

        if(type.equals("bystream"))
            return searchByStream(tag, this.getStream());
        else
            if(type.equals("bykey_and"))
                return searchByKeyAND(tag, this.getStream(), limit);
            else
                if(type.equals("bykey_or"))
                    return searchByKeyOR(tag, this.getStream());
                else
                    if(type.equals("bytext_and"))
                        return searchByTextAND(tag, this.getStream());
                    else
                        if(type.equals("bytext_or"))
                            return searchByTextOR(tag, this.getStream());
                        else
                            if(type.equals("bydate"))
                                return searchByDate(tag, this.getStream());
                            else
                                if(type.equals("bydate_duration"))
                                    return searchByDateDuration(tag, this.getStream());
                                else
                                    if(type.equals("byid"))
                                        return searchById(tag, this.getStream());
                                    else
                                        if(type.equals("byheading"))
                                            return searchByHeading(tag, this.getStream());
                                        else
                                            if(type.equals("bylinks"))
                                                return searchByLinks(tag, this.getStream());
                                            else
                                                queryTypeNotSupported(type); //functionality not supported
        return null;
    }
    /**
     * Returns every item in the stream.
     */
    protected WebContentList searchByStream(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        return tag.getApp().getServices().getContentManagementService().search(stream.getId());
    }
    /**
     * All "key_" parameters form one key, so an item must match all of its parts.
     */
    protected WebContentList searchByKeyAND(TagParamsFacade tag, ContentTopic stream, int limit) throws Exception
    {
        ContentKey searchKey = new ContentKey();
        searchKey.addParts(tag.getParameterMap("key_", true));
        return tag.getApp().getServices().getContentManagementService().search(stream.getId(),
                                                                               searchKey, limit);
    }
    protected WebContentList searchByKeyOR(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        // one key search per key_* part; an item matching several parts is listed once
        WebContentList result = new WebContentList();
        // Ids already added are remembered here; for example, with key_color=red and key_size=L,
        // an item matching both is listed only under the first part's search.
        Set<Integer> ids = new HashSet<Integer>();
        Map<String,String> keys = tag.getParameterMap("key_", true);

        for(String name : keys.keySet())
        {
            ContentKey searchKey = new ContentKey();
            searchKey.addPart(name, keys.get(name));
            for(WebContent item : tag.getApp().getServices().getContentManagementService().
                    search(stream.getId(), searchKey, limit))
                if(ids.add(item.getId()))
                    result.add(item);
        }
        return result;
    }
    /**
     * "_query" is split on whitespace and the words are kept in a set, so repeats collapse: "red
     * red car" searches for {red, car}, and an item must contain all of them.
     */
    protected WebContentList searchByTextAND(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        String qry = tag.assertString("_query");
        Set<String> key = new HashSet<String>();
        StringTokenizer st = new StringTokenizer(qry);

        while(st.hasMoreTokens())
        {
            key.add(st.nextToken());
        }

        return tag.getApp().getServices().getContentManagementService().
                search(stream.getId(), key, "and");
    }
    /**
     * Same splitting as the AND text search, but an item needs to match any one of the words.
     */
    protected WebContentList searchByTextOR(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        
        String qry = tag.assertString("_query");
        Set<String> key = new HashSet<String>();
        StringTokenizer st = new StringTokenizer(qry);

        while(st.hasMoreTokens())
        {
            key.add(st.nextToken());
        }

        return tag.getApp().getServices().getContentManagementService().
                search(stream.getId(), key, "or");
    }
    /**
     * "_query" must be an integer id, and the list returned holds exactly that one item.
     */
    protected WebContentList searchById(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        WebContentList result = new WebContentList();

        int itemid = tag.assertInt("_query");

        WebContent item = null;

        // A stream of type "oms" is served by the order management service; any other type is read
        // from content management.
        if(stream.getType().equals("oms"))
            item = tag.getApp().getServices().getOrderManagementService().
                getOrder(stream.getId(), itemid);
        else
            item = tag.getApp().getServices().getContentManagementService().
                getContentItem(stream.getId(), itemid);

        result.add(item);

        return result;
    }
    /**
     * Passes the "_query" text to the service's heading search for the stream.
     */
    protected WebContentList searchByHeading(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        String qry = tag.assertString("_query");

        return tag.getApp().getServices().getContentManagementService().search(stream.getId(), qry);
    }
    /**
     * Starts at the item whose id is "_query" and follows each item's link to the next one until
     * an item has no link, then returns the chain in reverse. For example, if 5 links to 9 and 9
     * links to 12, the walk gives [5, 9, 12] and the result is [12, 9, 5].
     */
    protected WebContentList searchByLinks(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        int maxlinks = 100;
        WebContentList reverseresult = new WebContentList();
        WebContentList result = new WebContentList();

        int itemid = tag.assertInt("_query");
        WebContent item = tag.getApp().getServices().getContentManagementService().
                getContentItem(stream.getId(), itemid);
        reverseresult.add(item);

        //reads the items all the way to the end
        while(item.hasLink())
        {
            item = tag.getApp().getServices().getContentManagementService().
                getContentItem(stream.getId(), item.getLink() );
            reverseresult.add(item);

            // The check runs after each add, so the chain may hold at most 100 items; when the
            // 101st is read, ThrowException.tooManyResults is called.
            if (reverseresult.size() > maxlinks)
            {
                ThrowException.tooManyResults(reverseresult.size(), maxlinks);
            }
        }

        //reverses list order
        for(int i=reverseresult.size()-1; i>-1;i--)
            result.add(reverseresult.getContent(i));
        return result;
    }

    /**
     * Reads durationString as "years-months-days hours:minutes" and adds each count to fromDate,
     * each on its own calendar field. For example, "0-1-2 3:30" moves the date forward by 1 month,
     * 2 days, 3 hours and 30 minutes.
     */
    private Date addDuration(Date fromDate, String paramName,
                        String durationString) throws Exception
    {
        try
        {
            // The date part and the time part must be separated by a single space, and the date
            // fields by '-'; text that does not fit this shape makes the parsing throw.
            int split = durationString.indexOf(' ');
            String dateportion = durationString.substring(0, split);
            int split1 = dateportion.indexOf('-');
            int split2 = dateportion.indexOf('-', split1+1);

            int year = Integer.parseInt(dateportion.substring(0,split1));
            int month = Integer.parseInt(dateportion.substring(split1+1, split2));
            int day = Integer.parseInt(dateportion.substring(split2+1));
            String timeportion = durationString.substring(split+1);

            split1 = timeportion.indexOf(':');

            int hour = Integer.parseInt(timeportion.substring(0,split1));
            int minute = Integer.parseInt(timeportion.substring(split1+1));

            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(fromDate);

            // Each field is added separately, so the calendar carries overflow into the larger
            // fields, as in 90 minutes becoming 1 hour 30 minutes.
            gc.add(gc.YEAR, year);
            gc.add(gc.MONTH, month);
            gc.add(gc.DAY_OF_MONTH, day);
            gc.add(gc.HOUR, hour);
            gc.add(gc.MINUTE, minute);
            return gc.getTime();
        }catch(Exception ex)
        {
            // Every parse failure is reported as a badly formatted value for paramName, with the
            // query name and the text that was given.
            ThrowException.dateParameterIncorrectFormat(getQueryName(),
                    paramName, durationString);
        }

        return null;
    }

    /**
     * The way "_fromdate" and "_todate" are read depends on "_format". If it is absent the values
     * are epoch milliseconds (0); if it is the integer 1, the pattern is "yyyy-MM-dd HH:mm"; if it
     * is text that assertInt rejects with ParameterNotFoundException, the text itself is used as a
     * SimpleDateFormat pattern (2).
     */
    private WebContentList searchByDate(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        int format=0;
        String strFormat=null;

        // A missing "_format" makes assertString throw, and that is caught by the outer handler,
        // so format keeps its default of 0.
        try{
        strFormat = tag.assertString("_format");

        try
        {
            format = tag.assertInt("_format");
        }catch(ParameterNotFoundException ex)
        {format = 2;}
        }
        catch(Exception ex)
        {
            //parameter not available
        }

        // For example, _format=1 with _fromdate="2020-01-01 00:00" parses through the fixed
        // pattern, while _format="dd/MM/yyyy" takes the pattern branch.
        if(format == 0)
        {
            from = new Date(tag.assertLong("_fromdate"));
            to = new Date(tag.assertLong("_todate"));
        }
        else
        if(format == 1)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            from = sdf.parse(tag.assertString("_fromdate"));
            to = sdf.parse(tag.assertString("_todate"));
        }
        else
        if(format == 2)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            from = sdf.parse(tag.assertString("_fromdate"));
            to = sdf.parse(tag.assertString("_todate"));
        }

        // The range is kept in the fields before the search, so getFromdate and getTodate report
        // what was searched.
        return tag.getApp().getServices().getContentManagementService().search(stream.getId(), from, to);
    }

    /**
     * Chooses the format of "_fromdate" by the same rules as searchByDate, but takes the end of
     * the range from the required "_duration" parameter rather than from "_todate".
     */
    private WebContentList searchByDateDuration(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        int format=0;
        String strFormat=null;

        try{
        strFormat = tag.assertString("_format");

        try
        {
            format = tag.assertInt("_format");
        }catch(ParameterNotFoundException ex)
        {format = 2;}
        }
        catch(Exception ex)
        {
            //parameter not available
        }

        if(format == 0)
        {
            from = new Date(tag.assertLong("_fromdate"));
        }
        else
        if(format == 1)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            from = sdf.parse(tag.assertString("_fromdate"));
        }
        else
        if(format == 2)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            from = sdf.parse(tag.assertString("_fromdate"));
        }

        // The end date is the start plus the duration; for example, a start of 10:00 with "0-0-1
        // 2:00" ends at 12:00 on the next day.
        to= addDuration(from, "_duration", tag.assertString("_duration"));

        return tag.getApp().getServices().getContentManagementService().
                search(stream.getId(), from, to);
    }
}
