/*
 * Holds one stage's id, name, completed-event name and description, and converts them to and from
 * a single line of text. toString writes the fields in a fixed order with '|' between them, and
 * the text constructor splits them back in the same order while undoing the escaping.
 */
package bias.app.orderman;

/**
 * One stage of an order process. An order process keeps each stage as the one-line text of
 * toString, which new OrderStage(String) reads back.
 *
 */
public class OrderStage
{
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
			// The escape character is dropped and the next character is taken literally, even a
			// '|'; a lone trailing backslash is kept.
			if (c == ESCAPE && i + 1 < text.length())
			{
				field.append(text.charAt(++i));
			}
			else if (c == SEPARATOR && index < fields.length - 1)
			{
				// Splitting stops after the third separator, so any later unescaped '|' stays in
				// the description; for example, "1|a|b|c|d" gives the description "c|d".
				fields[index++] = field.toString();
				field.setLength(0);
			}
			else
			{
				field.append(c);
			}
		}
		// Example: "7|A\|B|done" gives the fields "7", "A|B" and "done", plus an empty
		// description.
		fields[index] = field.toString();

		// A non-numeric first field makes Integer.parseInt throw NumberFormatException.
		id = Integer.parseInt(fields[0]);
		name = fields[1];
		completedEvent = fields[2];
		description = fields[3];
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
	 * Sets the name of the event raised when the stage completes.
	 */
	public void setCompletedEvent(String value)
	{
		completedEvent = value;
	}

	/**
	 * Writes id, name, completed event and description separated by '|', with '|' and '\' in a
	 * value escaped by '\' and a null value written as empty, e.g. "1|Packing|Packing|Pack the
	 * goods". The store keeps the first 127 characters of the text, so a longer description loses
	 * its end.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(id);
		append(result, name);
		append(result, completedEvent);
		append(result, description);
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
			// Escaping the escape character as well keeps a value that ends in '\' from swallowing
			// the separator that follows it.
			if (c == SEPARATOR || c == ESCAPE)
			{
				text.append(ESCAPE);
			}
			text.append(c);
		}
	}
}
