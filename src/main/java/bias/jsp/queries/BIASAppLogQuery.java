/*
 * Reads application log events for an optional "_category" and an optional time range, collecting
 * them through a _LogListener whose result list is returned. The stream it reports is the fixed
 * "applog" topic.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;

import java.util.Date;

public class BIASAppLogQuery extends BIASQuery
{

    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName("applog");
        result.setDescription("application log file");
        return result;
    }

    @Override
    public WebContentList query() throws Exception
    {
        String category = tag.getParameter("_category");
        Date datefrom = null;
        Date dateto = null;

        // "_fromdate" and "_todate" are epoch milliseconds; if either is missing or unreadable its
        // bound stays null.
        try
        {
            datefrom = new Date(tag.assertLong("_fromdate"));
        }catch(Exception e){};

        try
        {
            dateto = new Date(tag.assertLong("_todate"));
        }catch(Exception e){};

        // getEvents fills the listener, so the listener's result is read only after that call
        // returns.
        _LogListener l = new _LogListener();

        tag.getApp().getLogger().getEvents(category, datefrom, dateto, l);
        return l.result;
    }
}
