/*
 * Removes a product, given by _id in the product line named by _streamname, from the shopping
 * cart.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Removes some products from a shopping cart
 */
public class _removeFromCart extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {
    BIASShoppingCart cart = new BIASShoppingCart(req);
    
    int productline = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();
    int id = req.assertInt("_id");
    
    // With a valid _quantity, only that many are removed. If _quantity is absent or invalid, or
    // the partial remove throws, the two-argument remove is called instead.
    try {
      int quantity = req.assertInt("_quantity");
      
      cart.remove(productline,id,quantity);
    }
    catch(Exception ex) {
      cart.remove(productline,id);
    }
    
    return "ok";
  }
    
}
