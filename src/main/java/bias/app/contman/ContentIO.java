/*
 * Turns one topic and its items into XML and back. parse builds a DOM and walks it top-down
 * through readDoc, readTopic, readItem and readParts; it fills the caller's topic and collects new
 * items into a list. format writes the same nesting through XMLWriter. Both directions share the
 * tag and attribute names below, and nulls drop out through setAttribute on the way out and come
 * back as null through attribute on the way in.
 */
package bias.app.contman;

import com.vaultagemedia.io.XMLWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads and writes one topic and its items as XML nested as content, topic, item:
 * <pre>
 * &lt;content&gt;&lt;topic id="3" name="news" description="..." type="cnt" textsearch="false"&gt;
 * &lt;profile&gt;&lt;part name="colour" value="colour"/&gt;&lt;/profile&gt;
 * &lt;item id="42" name="heading" owner="fred" date="1089000000000" size="1024" type="text/plain" filename="a.txt"&gt;
 * &lt;description&gt;text&lt;/description&gt;
 * &lt;key&gt;&lt;part name="colour" value="red"/&gt;&lt;/key&gt;
 * &lt;/item&gt;&lt;/topic&gt;&lt;/content&gt;
 * </pre>
 * A null field is left out (no attribute, no description element, a part without value) and
 * reads back as null. Dates are epoch milliseconds. The items' data is not part of the XML.
 */
public class ContentIO
{
	private static final String TAG_CONTENT = "content";
	private static final String TAG_TOPIC = "topic";
	private static final String TAG_PROFILE = "profile";
	private static final String TAG_ITEM = "item";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_KEY = "key";
	private static final String TAG_PART = "part";

	private static final String ATTR_ID = "id";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DESCRIPTION = "description";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_TEXTSEARCH = "textsearch";
	private static final String ATTR_OWNER = "owner";
	private static final String ATTR_DATE = "date";
	private static final String ATTR_SIZE = "size";
	private static final String ATTR_FILENAME = "filename";
	private static final String ATTR_RESOURCENAME = "resourcename";
	private static final String ATTR_VALUE = "value";

	/**
	 * Fills topicToFill with the topic read from the stream and returns its items. An
	 * IOException passes through unchanged; any other failure, including a missing content or
	 * topic element, becomes an IOException carrying the cause's text.
	 */
	public WebContentList parse(InputStream stream, ContentTopic topicToFill) throws Exception
	{
		try
		{
			// The factory is configured before newDocumentBuilder, as a builder takes its settings
			// from the factory when it is created.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null;

			// Malformed XML raises a SAXException, which is not an IOException, so it lands in the
			// second catch and is wrapped.
			doc = docBuilder.parse(stream);
			return readDoc(doc, topicToFill);
		}
		catch(java.io.IOException ex1)
		{
			// Rethrown first so that read failures of the stream keep their own type and message.
			throw ex1;
		}
		catch(Exception ex)
		{
			// The cause survives only as text in the message, e.g. a bad id attribute gives "COULD
			// NOT PARSE CONTENT: java.lang.NumberFormatException: ...".
			throw new java.io.IOException("COULD NOT PARSE CONTENT: "+ex);
		}
	}

	/**
	 * Looks only at the document's direct children for content, and only at content's direct
	 * children for topic; deeper elements are not searched.
	 */
	private WebContentList readDoc(Document doc, ContentTopic topic) throws Exception
	{
		// Element names match case-insensitively. Only the first topic element is read.
		for(Node n=doc.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_CONTENT))
				for(Node t=n.getFirstChild();t!=null;t=t.getNextSibling())
					if (t.getNodeName().equalsIgnoreCase(TAG_TOPIC))
						return readTopic(t, topic);
		// Reached when no content/topic pair is found, including a content element that has no
		// topic.
		throw new Exception("Cant find document root: " + TAG_CONTENT + "/" + TAG_TOPIC);
	}

	/**
	 * Overwrites the scalar fields of the given topic and adds profile parts to its existing
	 * profile, while items go into a new list in document order.
	 */
	private WebContentList readTopic(Node node, ContentTopic topic) throws Exception
	{
		WebContentList	result = new WebContentList();

		String id = attribute(node, ATTR_ID);
		// Without an id attribute the topic keeps the id it already had; a non-numeric id throws
		// NumberFormatException.
		if (id != null)
			topic.setId(Integer.parseInt(id));
		// A missing name, description or type attribute sets the field to null rather than leaving
		// the old value.
		topic.setName(attribute(node, ATTR_NAME));
		topic.setDescription(attribute(node, ATTR_DESCRIPTION));
		topic.setType(attribute(node, ATTR_TYPE));
		// Boolean.valueOf gives false for a missing attribute and true only for "true" in any
		// letter case.
		topic.setTextSearchable(Boolean.valueOf(attribute(node, ATTR_TEXTSEARCH)).booleanValue());

		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
		{
			// Other children, such as whitespace text, are skipped; several profile elements all
			// add to the same profile.
			if (n.getNodeName().equalsIgnoreCase(TAG_PROFILE))
				readParts(n, topic.getProfile());
			else if (n.getNodeName().equalsIgnoreCase(TAG_ITEM))
				result.add(readItem(n));
		}
		return result;
	}

	private WebContent readItem(Node node) throws Exception
	{
		// A fresh item, so fields whose attribute is absent keep their defaults: id 0, size 0,
		// date null.
		WebContent	item = new WebContent();

		String value = attribute(node, ATTR_ID);
		if (value != null)
			item.setId(Integer.parseInt(value));
		item.setName(attribute(node, ATTR_NAME));
		item.setOwner(attribute(node, ATTR_OWNER));
		// Epoch milliseconds, e.g. "1089000000000" becomes new Date(1089000000000L).
		value = attribute(node, ATTR_DATE);
		if (value != null)
			item.setDate(new Date(Long.parseLong(value)));
		value = attribute(node, ATTR_SIZE);
		if (value != null)
			item.setSize(Long.parseLong(value));
		item.setType(attribute(node, ATTR_TYPE));
		item.setContentName(attribute(node, ATTR_FILENAME));
		item.setResourcename(attribute(node, ATTR_RESOURCENAME));

		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
		{
			// getTextContent joins all text inside the element, so an empty description element
			// gives "" while a missing one leaves null.
			if (n.getNodeName().equalsIgnoreCase(TAG_DESCRIPTION))
				item.setDescription(n.getTextContent());
			else if (n.getNodeName().equalsIgnoreCase(TAG_KEY))
				readParts(n, item.getKey());
		}
		return item;
	}

	private void readParts(Node node, ContentKey key) throws Exception
	{
		// A part without a value attribute is added with a null value; a repeated name replaces
		// the earlier value and keeps its first place.
		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_PART))
				key.addPart(attribute(n, ATTR_NAME), attribute(n, ATTR_VALUE));
	}

	/**
	 * @return the attribute's value, or null when the node does not have it
	 */
	private String attribute(Node node, String name)
	{
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * Writes the topic and the items as XML. The stream is flushed but stays open.
	 */
	public void format(OutputStream out, ContentTopic topic, WebContentList items) throws Exception
	{
		Properties	props = null;
		XMLWriter	writer = new XMLWriter(out);

		// Tags are closed below in the reverse order of opening; only part tags, opened with true,
		// get no close call.
		writer.writeOpenTag(TAG_CONTENT, null, false);

		props = new Properties();
		// The id is always written, so an unset id goes out as "0" and reads back as 0.
		props.setProperty(ATTR_ID, ""+topic.getId());
		setAttribute(props, ATTR_NAME, topic.getName());
		setAttribute(props, ATTR_DESCRIPTION, topic.getDescription());
		setAttribute(props, ATTR_TYPE, topic.getType());
		// Always written as "true" or "false", which readTopic reads back through Boolean.valueOf.
		props.setProperty(ATTR_TEXTSEARCH, ""+topic.getTextSearchable());
		writer.writeOpenTag(TAG_TOPIC, props, false);

		// The profile element is written even when the profile is empty.
		writer.writeOpenTag(TAG_PROFILE, null, false);
		writeParts(writer, topic.getProfile());
		writer.writeCloseTag(TAG_PROFILE);

		for (WebContent item : items)
		{
			props = new Properties();
			props.setProperty(ATTR_ID, ""+item.getId());
			setAttribute(props, ATTR_NAME, item.getName());
			setAttribute(props, ATTR_OWNER, item.getOwner());
			// A null date writes no date attribute, which readItem then leaves null.
			if (item.getDate() != null)
				props.setProperty(ATTR_DATE, ""+item.getDate().getTime());
			props.setProperty(ATTR_SIZE, ""+item.getSize());
			setAttribute(props, ATTR_TYPE, item.getType());
			setAttribute(props, ATTR_FILENAME, item.getContentName());
			setAttribute(props, ATTR_RESOURCENAME, item.getResourcename());
			writer.writeOpenTag(TAG_ITEM, props, false);

			// An empty description is still written and reads back as "", which keeps it apart
			// from null.
			if (item.getDescription() != null)
			{
				writer.writeOpenTag(TAG_DESCRIPTION, null, false);
				writer.write(item.getDescription());
				writer.writeCloseTag(TAG_DESCRIPTION);
			}

			writer.writeOpenTag(TAG_KEY, null, false);
			writeParts(writer, item.getKey());
			writer.writeCloseTag(TAG_KEY);

			writer.writeCloseTag(TAG_ITEM);
		}

		writer.writeCloseTag(TAG_TOPIC);
		writer.writeCloseTag(TAG_CONTENT);
		// Flushes so all output reaches out before returning. The stream itself stays open.
		writer.flush();
	}

	private void writeParts(XMLWriter writer, ContentKey key)
	{
		// Parts go out in key order, and a null value omits the value attribute, which readParts
		// turns back into null; e.g. profile part colour=colour writes name and value both as
		// colour.
		for (String name : key.keySet())
		{
			Properties props = new Properties();
			setAttribute(props, ATTR_NAME, name);
			setAttribute(props, ATTR_VALUE, key.getPart(name));
			writer.writeOpenTag(TAG_PART, props, true);
		}
	}

	/**
	 * Properties rejects null values, so a null value just omits the attribute.
	 */
	private void setAttribute(Properties props, String name, String value)
	{
		if (value != null)
			props.setProperty(name, value);
	}
}
