/*
 * Runs _makePayment and then _sendMessage on the same request, ignoring both results, and returns
 * "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Performs a basic purchase: makes a payment and then sends a message.
 * This action is not completed yet.
 *
 */
public class _basicPurchase extends BIASAction {

    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {
        BIASAction makepayment = new _makePayment();
        // An exception from the payment stops the action before the message is sent.
        makepayment.doProcess(application,req);
        BIASAction sendmessage = new _sendMessage();
        sendmessage.doProcess(application,req);
        debug("NOT COMPLETED");
        return "ok";
    }
}
