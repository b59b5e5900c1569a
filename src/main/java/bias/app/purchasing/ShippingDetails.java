/*
 * Serializable shipping-details bean with no fields, so its instances hold no data of their own.
 */
package bias.app.purchasing;

import java.io.Serializable;

/**
 * Shipping details of the purchaser of an order. Serializable because it is kept with the
 * order in the session.
 */
public class ShippingDetails implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ShippingDetails()
	{
	}
}
