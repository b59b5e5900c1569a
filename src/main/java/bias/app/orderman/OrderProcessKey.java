package bias.app.orderman;

import bias.app.ThrowBIASException;
import bias.app.contman.ContentKey;

/**
 * Handle key consistency. Always leave a space in the map for {@link #KEY_STAGES}.
 * 
 */
public class OrderProcessKey extends ContentKey
{
	public static final String KEY_STAGES = "_stages";

	public OrderProcessKey(ContentKey wrapped)
	{
		try
		{
			addParts(wrapped);
		}
		catch (Exception e)
		{
			// Ignored: the source key may not carry the stages part.
		}
	}

	@Override
	public void addParts(ContentKey key) throws Exception
	{
		// Refuses the copy only when neither this key nor the source carries the stage count.
		if ((getPart(KEY_STAGES) == null) && (key.getPart(KEY_STAGES) == null))
		{
			ThrowBIASException.parameterNotSpecified(KEY_STAGES);
		}
		super.addParts(key);
	}

	@Override
	public void removePart(String part) throws Exception
	{
		// The stage count part can never be removed; the name is matched without regard to case.
		if (part.equalsIgnoreCase(KEY_STAGES))
		{
			ThrowBIASException.parameterNotSpecified(KEY_STAGES);
		}
		super.removePart(part);
	}
}
