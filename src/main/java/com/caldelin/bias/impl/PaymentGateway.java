package com.caldelin.bias.impl;

import bias.app.purchasing.CreditCard;
import bias.app.purchasing.PurchaseOrder;
import bias.app.purchasing.PurchaseResponse;

/**
 * Subclasses implement init and doPurchase; purchase wraps the charge and fills in the response.
 */
public abstract class PaymentGateway {
	
	/**
	 * Init method for the purpose of initializing the payment gateway.
	 * @param configdir config dir.
	 * @throws Exception on error
	 */
	public abstract void init(String configdir) throws Exception;
	
	/**
	 * Initiate a purchase.
	 * @param card credit card
	 * @param order purchase order
	 * @return purchase response
	 * @throws Exception on error
	 */
	public PurchaseResponse purchase(CreditCard card, PurchaseOrder order) throws Exception {
		// doPurchase must return a non-null response; the order id, owner and name set below
		// overwrite any it filled in.
		PurchaseResponse response  = doPurchase(card, order.getValue(), order.getId());
		response.setOrderId(order.getId());
		response.setOwner(order.getOwner());
		response.setName("purchase response");
		return response;
	}
	
	/**
	 * Initiate the purchase.
	 * @param card credit card
	 * @param amount amount to charge
	 * @param orderid order id
	 * @return purchase response
	 * @throws Exception on error.
	 */
	protected abstract PurchaseResponse doPurchase(CreditCard card, double amount, int orderid) throws Exception;
	
	
}
