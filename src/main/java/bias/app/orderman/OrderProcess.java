package bias.app.orderman;

import bias.app.contman.ContentKey;
import bias.app.contman.WebContent;

/**
 * Holds information about an Order Process. This object does not currently
 * enforce the consistency of its key, the key is closely managed by the order
 * management service. Some unexpected behavior may result if you attempt to
 * modify the stages of an order process without using this class.
 * 
 *  
 */
public class OrderProcess extends WebContent
{

	/**
	 * Wraps the key built by WebContent. If copying fails because the stages part is absent, the
	 * wrapper starts without those parts.
	 */
	private OrderProcessKey key = new OrderProcessKey(super.getKey());

	@Override
	public ContentKey getKey()
	{
		// Callers receive the wrapper, so its stages checks apply to every key change made through
		// getKey.
		return key;
	}

	/**
	 * Adds a new stage to the end of this order process. The same stage can be
	 * added multiple times but it will have a different id on each occasion.
	 */
	public void addStage(OrderStage stage) throws Exception
	{
		// The count is read before the add, so 2 stages become a stored "_stages" of 3. The stage
		// is kept under its position, where getStage and removeStage look for it.
		int size = size();
		getKey().addPart(String.valueOf(size), stage.toString());
		getKey().addPart(OrderProcessKey.KEY_STAGES, size + 1);
	}

	/**
	 * Retrieves the stage at the specified position in this order. This is
	 * <b>NOT</b> the id of the stage so cannot be used to locate a specific
	 * stage in the order.
	 */
	public OrderStage getStage(int index)
	{
		String stageText = getKey().getPart(String.valueOf(index));
		try
		{
			return new OrderStage(stageText);
		}
		catch (Exception ex)
		{
			// Any failure building the stage, including a missing part, is reported as an
			// out-of-bounds index.
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

    /**
     * Remove a particular stage.
     * 
     */
    public void removeStage(int index) throws Exception
	{
		int size = size();
		getKey().removePart(Integer.toString(index));
		// the later stages move down one place, so the stages stay at positions 0 to size - 2
		for (int i = index + 1; i < size; i++)
		{
			getKey().addPart(Integer.toString(i - 1), getKey().getPart(Integer.toString(i)));
			getKey().removePart(Integer.toString(i));
		}
		getKey().addPart(OrderProcessKey.KEY_STAGES, size - 1);
	}

	/**
	 * Returns the size of the process.
	 * 
	 */
	public int size()
	{
		try
		{
			// A missing or non-numeric count reads as 0.
			return Integer.parseInt(getKey().getPart(OrderProcessKey.KEY_STAGES));
		}
		catch (Exception ex)
		{}
		return 0;
	}

    /**
     * Clear the process list.
     *
     */
    public void clear() throws Exception
	{
		// Ends because each removeStage lowers the stored count by one; 3 stages take 3 calls.
		while (size() > 0)
			removeStage(0);
	}
}
