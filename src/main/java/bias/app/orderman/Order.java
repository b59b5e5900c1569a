package bias.app.orderman;

import bias.app.contman.WebContent;

import java.util.Date;

/**
 * Holds information about an order.
 */
public class Order extends WebContent
{
	public static final int STATUS_DEFAULT = -1;

	public Order()
	{
		// New orders start at STATUS_DEFAULT, so getStatus never reads a missing status part on a
		// fresh order.
		setStatus(STATUS_DEFAULT);
	}

	/**
	 * Sets the current status key of an order. This number should correlate to the process assigned
	 * to this order, but is not enforced at this level.
	 * @param value        Order status as specified by process owning object.
	 */
	public void setStatus(int value)
	{
		getKey().addPart("_status", String.valueOf(value));
	}

	/**
	 * Retrieves the current status key of this Order.
	 * @return             Order status key, as specified by the process owning object.
	 */
	public int getStatus()
	{
		try
		{
			// Status is kept as text in the key. A missing or non-numeric part gives
			// STATUS_DEFAULT.
			return Integer.parseInt(getKey().getPart("_status"));
		}
		catch (Exception ex)
		{
		}
		return STATUS_DEFAULT;
	}

	/**
	 * Sets the last update time, should be called whenever an order stage is
	 * changed.
	 * @param value        When the last order progress was made.
	 */
	public void setLastUpdate(Date value)
	{
		// Stored as milliseconds since the epoch: a Date of 1000 ms becomes "1000". A null value
		// throws NullPointerException.
		getKey().addPart("_modified", String.valueOf(value.getTime()));
	}

	/**
	 * Retrieves the last order progress time, the most recent modification
	 * made to this order, this is a time stamp set by the method
	 * {@link #setLastUpdate}.
	 * @return             Time of most recent update to this order.
	 */
	public Date getLastUpdate()
	{
		try
		{
			// Returns null when the part is missing or not a number.
			return new Date(Long.parseLong(getKey().getPart("_modified")));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Sets the completion time, should be called to close orders.
	 * @param value        When the order completed.
	 */
	public void setCompletionTime(Date value)
	{
		getKey().addPart("_complete", String.valueOf(value.getTime()));
	}

	/**
	 * Retrieves the completion time.
	 */
	public Date getCompletionTime()
	{
		try
		{
			return new Date(Long.parseLong(getKey().getPart("_complete")));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

}
