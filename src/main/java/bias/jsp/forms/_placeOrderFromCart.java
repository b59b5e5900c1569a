/*
 * Turns the shopping cart's products into a purchase order for the logged-in user and hands it to
 * cart.order. An empty cart is refused.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.productman.ProductList;
import bias.app.purchasing.PurchaseOrder;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;

/**
 * This action places a order from products in a cart
 * rather than the passing of a whole order
 */
public class _placeOrderFromCart extends BIASAction {
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {
      BIASShoppingCart cart = new BIASShoppingCart(req);

      ProductList products = cart.getProducts();
      if (products.size()==0)
        ThrowException.cartIsEmpty();

      // The owner always comes from the session user, and nothing catches a failure to get it.
      String owner = req.getBIASSession().getUser().getName();

      PurchaseOrder order = new PurchaseOrder();
      order.setName(req.getParameter("_heading",""));
      order.setDescription(req.getParameter("_description",""));
      order.setOwner(owner);

      // The order's key parts come from the parameters selected by the up_ prefix.
      order.getKey().addParts(req.getParameterMap("up_",true));

      cart.order(order);

      return "ok";
    }
}
