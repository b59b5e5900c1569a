package bias.app.orderman;

/**
 * One stage of an order process. An order process keeps each stage as the one-line text of
 * toString, which new OrderStage(String) reads back.
 *
 */
public class OrderStage
{
	/**
	 * The text is stored as a content key value, which the store cuts at this length, so toString
	 * never writes more.
	 */
	private static final int MAX_LENGTH = 127;
	private static final char SEPARATOR = '|';
	private static final char ESCAPE = '\\';

	private int id;
	private String name;
	private String description;
	private String completedEvent;

	public OrderStage()
	{
	}

	/**
	 * Builds a stage from the text written by toString. A null text or one without a numeric id
	 * throws; fields missing at the end of a shortened text are read as empty.
	 */
	public OrderStage(String text) throws Exception
	{
		String fields[] = {"", "", "", ""};
		StringBuilder field = new StringBuilder();
		int index = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == ESCAPE && i + 1 < text.length())
			{
				field.append(text.charAt(++i));
			}
			else if (c == SEPARATOR && index < fields.length - 1)
			{
				fields[index++] = field.toString();
				field.setLength(0);
			}
			else
			{
				field.append(c);
			}
		}
		fields[index] = field.toString();

		id = Integer.parseInt(fields[0]);
		name = fields[1];
		completedEvent = fields[2];
		description = fields[3];
	}

	public int getId()
	{
		return id;
	}

	public void setId(int value)
	{
		id = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	/**
	 * Gets the name of the event raised when the stage completes.
	 */
	public String getCompletedEvent()
	{
		return completedEvent;
	}

	public void setCompletedEvent(String value)
	{
		completedEvent = value;
	}

	/**
	 * Writes id, name, completed event and description separated by '|', with '|' and '\' in a
	 * value escaped by '\' and a null value written as empty, e.g. "1|Packing|Packing|Pack the
	 * goods". A text longer than 127 characters is shortened, so the description (then the
	 * completed event, then the name) loses its end.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(id);
		append(result, name);
		append(result, completedEvent);
		append(result, description);
		if (result.length() > MAX_LENGTH)
		{
			result.setLength(MAX_LENGTH);
			// An odd run of trailing escape characters ends in half an escape pair; drop it.
			int escapes = 0;
			while (escapes < result.length() && result.charAt(result.length() - 1 - escapes) == ESCAPE)
			{
				escapes++;
			}
			if (escapes % 2 == 1)
			{
				result.setLength(result.length() - 1);
			}
		}
		return result.toString();
	}

	private static void append(StringBuilder text, String value)
	{
		text.append(SEPARATOR);
		if (value == null)
		{
			return;
		}
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == SEPARATOR || c == ESCAPE)
			{
				text.append(ESCAPE);
			}
			text.append(c);
		}
	}
}
