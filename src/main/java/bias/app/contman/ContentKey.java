/*
 * Holds a key's parts in a LinkedHashMap, so getPart, keySet, toMap and toString all see the order
 * in which names were first added. The string constructor parses the text form one character at a
 * time and feeds addPart; toString writes the same form back. The two give the same parts only for
 * names without ';' or '=' and values without ';'.
 */
package bias.app.contman;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The ordered name/value parts of a content item, or of a topic's profile (there the values are
 * the names). Parts keep the order they were first added in; adding a part under a name that is
 * already present replaces its value and keeps its place.
 * <p>
 * Text form: <code>name=value;name=value</code>. A part without '=' has a null value, e.g.
 * "colour=red;size" holds colour "red" and size null. {@link #toString()} writes this form and
 * {@link #ContentKey(String)} reads it.
 */
public class ContentKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final char PART_DELIMITER = ';';
	private static final char VALUE_DELIMITER = '=';

	private final Map<String, String> parts = new LinkedHashMap<String, String>();

	public ContentKey()
	{
	}

	/**
	 * Builds a key from its text form (see the class comment). Empty parts (";;") are skipped; a
	 * null text gives an empty key.
	 */
	public ContentKey(String text)
	{
		if (text == null)
			return;

		StringBuilder name = new StringBuilder();
		// null until the part's '=' is read
		StringBuilder value = null;

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Example: "colour=red;a=b=c;;size" gives colour "red", a "b=c" and size null; the
			// empty part between ";;" is dropped.
			if (c == PART_DELIMITER)
			{
				addParsedPart(name, value);
				name = new StringBuilder();
				value = null;
				continue;
			}
			else if (c == VALUE_DELIMITER && value == null)
			{
				value = new StringBuilder();
				continue;
			}
			// A second '=' belongs to the value.
			if (value == null)
				name.append(c);
			else
				value.append(c);
		}
		// Adds the last part, which has no ';' after it; a trailing ';' leaves an empty part that
		// is dropped.
		addParsedPart(name, value);
	}

	private void addParsedPart(StringBuilder name, StringBuilder value)
	{
		// Only a part with no name and no '=' is dropped; "=x" still adds the empty name with
		// value "x".
		if (name.length() == 0 && value == null)
			return;
		addPart(name.toString(), value == null ? null : value.toString());
	}

	/**
	 * Adds a part, replacing the value of a part of the same name. A null value is kept as null.
	 */
	public void addPart(String name, String value)
	{
		// LinkedHashMap.put on a name already present changes the value but not the position.
		parts.put(name, value);
	}

	/**
	 * Stores the number as its decimal text, e.g. 3 as "3".
	 */
	public void addPart(String name, int value)
	{
		addPart(name, Integer.toString(value));
	}

	/**
	 * Stores the flag as "true" or "false".
	 */
	public void addPart(String name, boolean value)
	{
		addPart(name, Boolean.toString(value));
	}

	/**
	 * @return the value of the part, or null when there is no such part. Names are compared
	 *         exactly.
	 */
	public String getPart(String name)
	{
		return parts.get(name);
	}

	/**
	 * The part names in key order. The set is backed by the key.
	 */
	public Set<String> keySet()
	{
		// Removing a name through the set removes the part, and adding a new name while iterating
		// the set throws ConcurrentModificationException.
		return parts.keySet();
	}

	/**
	 * Adds every entry of the map as a part; names and values are taken by toString (a null value
	 * stays null).
	 */
	public void addParts(Map<?, ?> map)
	{
		for (Map.Entry<?, ?> entry : map.entrySet())
		{
			Object value = entry.getValue();
			// String.valueOf turns a null map key into the name "null".
			addPart(String.valueOf(entry.getKey()), value == null ? null : value.toString());
		}
	}

	/**
	 * Adds every part of the given key, in its order.
	 */
	public void addParts(ContentKey key) throws Exception
	{
		for (String name : key.keySet())
		{
			addPart(name, key.getPart(name));
		}
	}

	public void removePart(String name) throws Exception
	{
		parts.remove(name);
	}

	/**
	 * @return a copy of the parts, in key order; changing it leaves the key unchanged
	 */
	public Map<String, String> toMap()
	{
		return new LinkedHashMap<String, String>(parts);
	}

	public void clear()
	{
		parts.clear();
	}

	/**
	 * @return the part names in key order
	 */
	public String[] getKeysAsStringArray()
	{
		// A new array on every call, so changing it leaves the key unchanged.
		return parts.keySet().toArray(new String[parts.size()]);
	}

	/**
	 * The text form (see the class comment).
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> part : parts.entrySet())
		{
			// A ';' goes before every part but the first, so an empty key gives "" and a single
			// part has no delimiter.
			if (result.length() > 0)
				result.append(PART_DELIMITER);
			result.append(part.getKey());
			// A null value writes the bare name, which the string constructor reads back as null.
			if (part.getValue() != null)
				result.append(VALUE_DELIMITER).append(part.getValue());
		}
		return result.toString();
	}
}
