/*
 * Declares a single purchase call that takes a session id, an order and a card and returns a
 * purchase response.
 */
package bias.app.purchasing;

import bias.app.BIASService;

public interface PurchasingService extends BIASService
{
	public PurchaseResponse purchase(int sessionid, PurchaseOrder order, CreditCard card) throws Exception;
}
