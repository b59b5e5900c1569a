/*
 * Hands the whole request to a new ContentReceiver, whose update call does the content change.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

public class _updateContent extends BIASAction
{

    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception
    {
        ContentReceiver rec = new ContentReceiver();
        rec.update(req);
        return "ok";
    }
}
