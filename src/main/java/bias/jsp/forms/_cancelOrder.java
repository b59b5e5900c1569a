/*
 * Cancels order "_id" in the topic named by "_streamname" through the order management service and
 * returns "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Cancels a products order
 *
 */
public class _cancelOrder extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {
        int streamid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();
        int id = req.assertInt("_id"); 
        application.getServices().getOrderManagementService().cancelOrder(streamid,id);
        return "ok";
    }
}
