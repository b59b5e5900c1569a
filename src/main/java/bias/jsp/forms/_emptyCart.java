/*
 * Calls checkOut on the shopping cart built from the request and reports "ok". All cart work
 * happens inside BIASShoppingCart.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Empties a shopping cart
 */
public class _emptyCart extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {
    BIASShoppingCart cart = new BIASShoppingCart(req);
    cart.checkOut();
    return "ok";
  }
    
}
