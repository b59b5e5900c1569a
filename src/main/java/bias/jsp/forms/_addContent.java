/*
 * Stores the submitted form as new content through ContentReceiver and returns the new item's id,
 * so the URL map is keyed by that id.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.contman.WebContent;
import bias.jsp.BIASServletRequest;

/**
 * Adds new content item to a content manager
 *
 */
public class _addContent extends BIASAction {
     @Override
     public String doProcess(Application application, BIASServletRequest req) throws Exception {
        ContentReceiver rec = new ContentReceiver();
        WebContent wc = rec.receive(req);
        return Integer.toString(wc.getId());
    }
}
