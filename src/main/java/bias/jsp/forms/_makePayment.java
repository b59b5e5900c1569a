/*
 * Charges a credit card for the products in the shopping cart and returns the new order id as
 * text.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.purchasing.CreditCard;
import bias.app.purchasing.PurchaseOrder;
import bias.app.purchasing.PurchaseResponse;
import bias.app.purchasing.PurchasingService;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;

public class _makePayment extends BIASAction {
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {
      
    // The topic named by _streamname supplies the process id the purchase is made under.
    int processid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();

    BIASShoppingCart cart = new BIASShoppingCart(req);

    if (cart.getProducts().size()==0)
      ThrowException.cartIsEmpty();

    // The card expiry must parse with the MM/yyyy pattern.
    CreditCard card = new CreditCard(req.assertString("_cardtype"),
                                      req.assertString("_cardno"),
                                      req.assertDate("_cardexp","MM/yyyy"));

    PurchaseOrder order = cart.getOrder();
    // The session keeps one order: it takes the cart's products afresh for each payment.
    order.getProducts().clear();
    order.add(cart.getProducts());

    PurchasingService pus = application.getServices().getPurchasingService();
    PurchaseResponse res =  pus.purchase(processid,order,card);

    // The cart is emptied only after purchase returns. If purchase throws, the cart keeps its
    // products.
    cart.empty();

    return res.getOrderId()+"";
  }
}
