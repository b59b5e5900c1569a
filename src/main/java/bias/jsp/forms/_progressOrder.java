/*
 * Moves order _id on in the process named by _streamname through the order management service. The
 * session user is named as sender when there is one, and null is passed otherwise.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

public class _progressOrder extends BIASAction {
    public String doProcess(Application application,BIASServletRequest req) throws Exception {
        int processid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();
        int orderid = req.assertInt("_id");
        String sender = null;
        try {
            sender = req.getBIASSession().getUser().getName();
        }catch(Exception ex) {}
        application.getServices().getOrderManagementService().progressOrder(processid,orderid,sender);
        return "ok";
    }


}
