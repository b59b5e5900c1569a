package bias.app.orderman;

import bias.app.contman.WebContent;

/**
 * OrderInfo.
 *
 */
public class OrderInfo extends WebContent
{

	private int orderid;

	/**
	 * Sets the Status of the order as a whole
	 */
	public void setStatus(int value)
	{
		// Stored in the key as text, the same way as in Order.
		getKey().addPart("_status", String.valueOf(value));
	}

	/**
	 * Retrieves the OrderStatus for this order.
	 * @return       Status of the order as a whole.
	 */
	public int getStatus()
	{
		try
		{
			return Integer.parseInt(getKey().getPart("_status"));
		}
		catch (Exception ex)
		{
			// -1 is returned when the status part is missing or unparseable.
			return -1;
		}
	}

	/**
	 * Sets the Order to which this object refers.
	 */
	public void setOrderId(int value)
	{
		// The order id is a plain field and is not part of the key.
		orderid = value;
	}

	/**
	 * Retrieves the order to which this object refers.
	 */
	public int getOrderId()
	{
		return orderid;
	}

}
