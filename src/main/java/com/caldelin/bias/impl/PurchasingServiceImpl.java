/*
 * Runs a purchase as a fixed sequence against the order management service. It registers the
 * order, attaches its products, charges the card through a payment gateway named in configuration,
 * records the gateway's response and then progresses the order as the admin user. Any exception on
 * the way cancels the order by id and is rethrown. The service reference is set in init, so init
 * must run before purchase.
 */
package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.ServiceImplBase;
import bias.app.orderman.OrderManagementService;
import bias.app.productman.Product;
import bias.app.purchasing.CreditCard;
import bias.app.purchasing.PurchaseOrder;
import bias.app.purchasing.PurchaseResponse;
import bias.app.purchasing.PurchasingService;

public class PurchasingServiceImpl extends ServiceImplBase implements PurchasingService {

	private static final long serialVersionUID = 1L;
	
	private OrderManagementService oms = null;
	
	@Override
	public void init() throws Throwable {
		super.init();
		oms = getApplication().getServices().getOrderManagementService();
	}

	@Override
	public PurchaseResponse purchase(int processid, PurchaseOrder order, CreditCard creditcard) throws Exception {
		try {
			// The id is stored on the order before addProducts, which copies it onto every
			// product.
			order.setId(oms.registerOrder(processid, order));
			addProducts(processid, order);			
			PaymentGateway gateway = getPaymentGateway();
			PurchaseResponse response = gateway.purchase(creditcard, order);
			oms.addInfo(processid, response);
			oms.progressOrder(processid, order.getId(), getApplication().getAdminUserName());
			return response;
		} catch (Exception ex) {
			// If cancel itself throws, its exception replaces the original one.
			cancel(order, processid);
			throw ex;			
		}		
	}
	
	private void addProducts(int processid, PurchaseOrder order) throws Exception {
		for (int i = 0; i < order.getProducts().size(); i++) {
			Product p = order.getProducts().getProduct(i);
			p.setOrderId(order.getId());
			// Stored items need an owner; a product line belongs to the order's owner.
			p.setOwner(order.getOwner());
			oms.addInfo(processid, p);
		}
	}
	
	public void cancel(PurchaseOrder order, int processid) throws Exception {
		oms.cancelOrder(processid, order.getId());		
	}
	
	private PaymentGateway getPaymentGateway() throws Exception {
		PaymentGateway result = null;
		String gateway = null;
		try {
			// The application's own configuration is tried first, and any failure there is
			// ignored. A null result falls back to the global BIAS configuration.
			gateway = getApplication().getConfiguration().getProperty("paymentgateway.provider");			
		
		} catch (Exception ex) {
		}
		if (gateway == null) {			
			gateway = BIAS.getConfiguration().getProperty("paymentgateway.provider");
		}
		if (gateway != null) {
			//create gateway
			result = (PaymentGateway) Class.forName(gateway).newInstance();
			result.init(getApplication().getName());
			return result;
		} else {
			throw new Exception("Payment gateway provider not registered");
		}
	}

	
}
