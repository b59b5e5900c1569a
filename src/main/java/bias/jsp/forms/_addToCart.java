/*
 * Adds "_quantity" (1 when absent) of item "_id" to the session's cart, using the id of the
 * content topic named by "_streamname" as the product line, and returns "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Adds any product to a shopping cart. The id of the product is dependent on the
 * product implementation.
 *
 */
public class _addToCart extends BIASAction {
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {
        BIASShoppingCart cart = new BIASShoppingCart(req);
        int streamid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();
        int id = req.assertInt("_id"); 
        int quantity = req.getParameter("_quantity",1); 
        cart.add(streamid,id,quantity);
        return "ok";
    }    
}
