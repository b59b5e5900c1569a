/*
 * Moves a ListGroup to and from XML. parse builds a DOM and walks lists, list, item and part
 * through readDoc, readLists, readItems and readParts, and format writes the same nesting with
 * XMLWriter. Reading goes through ListGroup.add, so its replace-by-name rule applies to the file.
 * Nulls leave attributes out when writing and come back as null when reading.
 */
package bias.app.lists;

import bias.app.contman.ContentKey;

import com.vaultagemedia.io.XMLWriter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads and writes lists as XML nested as lists, list, item, part:
 * <pre>
 * &lt;lists&gt;
 *   &lt;list id="1" name="menu" description="Main menu"&gt;
 *     &lt;item id="5" name="Home" description="" owner="admin" date="1100000000000"&gt;
 *       &lt;part name="_info" value="index"/&gt;
 *     &lt;/item&gt;
 *   &lt;/list&gt;
 * &lt;/lists&gt;
 * </pre>
 * Lists and items keep the values in attributes; an attribute is left out when its value is null.
 * Each item's key parts are written as part elements.
 */
public class ListIO
{
	/**
	 * Names shared by reading and writing; despite the TAG_ prefix, id through value are attribute
	 * names.
	 */
	public static String TAG_LISTS="lists";
	public static String TAG_LIST="list";
	public static String TAG_ITEM="item";
	public static String TAG_PART="part";
	public static String TAG_ID="id";
	public static String TAG_NAME="name";
	public static String TAG_DESCRIPTION="description";
	public static String TAG_OWNER="owner";
	public static String TAG_DATE="date";
	public static String TAG_VALUE="value";

	/**
	 * The file stream is closed even when parsing fails.
	 */
	public ListGroup parse(String filename) throws Exception
	{
		// Opened before the try, so a file that cannot be opened throws with nothing left to
		// close.
		InputStream	ins = new FileInputStream(filename);
		try
		{
			// Delegates to the static parse, so its IOException wrapping applies here too.
			return parse(ins);
		}
		finally
		{
			ins.close();
		}
	}

	/**
	 * Reads a group written by format. An IOException passes through unchanged. Any other
	 * failure, including a missing lists element, becomes an IOException carrying the cause's
	 * text.
	 */
	public static ListGroup parse(InputStream stream) throws Exception
	{
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// Malformed XML raises a SAXException, which the second catch wraps.
			Document doc = docBuilder.parse(stream);
			return readDoc(doc);
		}
		catch(java.io.IOException ex1)
		{
			throw ex1;
		}
		catch(Exception ex)
		{
			// Only the cause's text survives, e.g. a bad id gives "COULD NOT PARSE LISTS:
			// java.lang.NumberFormatException: ...".
			throw new java.io.IOException("COULD NOT PARSE LISTS: "+ex);
		}
	}

	/**
	 * Only the document's direct children are checked, so the lists element has to be the root.
	 */
	private static ListGroup readDoc(Document doc) throws Exception
	{
		// Element names match case-insensitively. Only the first lists element is read.
		for(Node n=doc.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_LISTS))
				return readLists(n);
		throw new Exception("Cant find document root: " + TAG_LISTS);
	}

	private static ListGroup readLists(Node node) throws Exception
	{
		// A new group for each parse; nothing is merged into an existing one.
		ListGroup	group = new ListGroup();

		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_LIST))
			{
				List list = new List();
				String id = getAttribute(n, TAG_ID);
				// Without an id attribute the list id stays 0.
				if (id != null)
					list.setId(Integer.parseInt(id));
				list.setName(getAttribute(n, TAG_NAME));
				list.setDescription(getAttribute(n, TAG_DESCRIPTION));
				readItems(n, list);
				// ListGroup.add replaces by name, so of two list elements named "menu" only the
				// later one is kept, in the earlier one's position.
				group.add(list);
			}
		return group;
	}

	private static void readItems(Node node, List list) throws Exception
	{
		// Items are appended in document order; children other than item elements are skipped.
		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_ITEM))
			{
				ListItem item = new ListItem();
				String id = getAttribute(n, TAG_ID);
				if (id != null)
					item.setId(Integer.parseInt(id));
				item.setName(getAttribute(n, TAG_NAME));
				item.setDescription(getAttribute(n, TAG_DESCRIPTION));
				item.setOwner(getAttribute(n, TAG_OWNER));
				// Epoch milliseconds, e.g. "1100000000000" becomes new Date(1100000000000L); a
				// missing attribute leaves the date null.
				String date = getAttribute(n, TAG_DATE);
				if (date != null)
					item.setDate(new Date(Long.parseLong(date)));
				// Parts are added to the item's key in document order; a part without a value gets
				// a null value.
				readParts(n, item.getKey());
				list.add(item);
			}
	}

	private static void readParts(Node node, ContentKey key) throws Exception
	{
		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_PART))
				key.addPart(getAttribute(n, TAG_NAME), getAttribute(n, TAG_VALUE));
	}

	/**
	 * Returns the attribute's value, or null when the element does not carry it.
	 */
	private static String getAttribute(Node node, String name)
	{
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	public void format(PrintStream out, ListGroup group)
	{
		XMLWriter	writer = new XMLWriter(out);

		// Tags are closed in the reverse order of opening; part tags are opened with true and get
		// no close call.
		writer.writeOpenTag(TAG_LISTS, null, false);
		for (int i = 0; i < group.size(); i++)
		{
			List list = group.get(i);
			Properties props = new Properties();
			// The id is always present, so an unset id is written as "0".
			setAttribute(props, TAG_ID, ""+list.getId());
			setAttribute(props, TAG_NAME, list.getName());
			setAttribute(props, TAG_DESCRIPTION, list.getDescription());
			writer.writeOpenTag(TAG_LIST, props, false);

			for (int j = 0; j < list.size(); j++)
			{
				// Only id, name, description, owner, date and the key parts are written; any other
				// fields the item has are not kept in this format.
				ListItem item = list.get(j);
				props = new Properties();
				setAttribute(props, TAG_ID, ""+item.getId());
				setAttribute(props, TAG_NAME, item.getName());
				setAttribute(props, TAG_DESCRIPTION, item.getDescription());
				setAttribute(props, TAG_OWNER, item.getOwner());
				// A null date writes no date attribute, so readItems leaves the date null.
				if (item.getDate() != null)
					setAttribute(props, TAG_DATE, ""+item.getDate().getTime());
				writer.writeOpenTag(TAG_ITEM, props, false);

				ContentKey key = item.getKey();
				// Key order is kept, and a null part value omits the value attribute, so it reads
				// back as null.
				for (String name : key.keySet())
				{
					Properties pprops = new Properties();
					setAttribute(pprops, TAG_NAME, name);
					setAttribute(pprops, TAG_VALUE, key.getPart(name));
					writer.writeOpenTag(TAG_PART, pprops, true);
				}
				writer.writeCloseTag(TAG_ITEM);
			}
			writer.writeCloseTag(TAG_LIST);
		}
		writer.writeCloseTag(TAG_LISTS);
		// Flushes so all output reaches out before returning. The stream itself stays open.
		writer.flush();
	}

	/**
	 * Properties rejects null values, so a null value just omits the attribute.
	 */
	private static void setAttribute(Properties props, String name, String value)
	{
		if (value != null)
			props.setProperty(name, value);
	}
}
