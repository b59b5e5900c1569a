/*
 * Payment gateway whose init does nothing and whose purchase prints the amount to standard output
 * and returns a response carrying a fixed transaction id, contacting no payment provider.
 */
package com.caldelin.bias.impl;

import bias.app.purchasing.CreditCard;
import bias.app.purchasing.PurchaseResponse;

public class PaymentGatewayDefault extends PaymentGateway {
	
	@Override
	public void init(String config) throws Exception {
		
	}
	
	@Override
	public PurchaseResponse doPurchase(CreditCard card, double amount, int orderid) throws Exception {
		System.out.println("DEFAULT PAYMENT GATEWAY RECEIVED " + amount);
		PurchaseResponse response = new PurchaseResponse();
		response.setTransactionid("123456789");
		return response;
	}
	
}
