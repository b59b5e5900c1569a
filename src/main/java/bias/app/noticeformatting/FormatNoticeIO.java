/*
 * Converts notice formats between an XML file or stream and a HashMap keyed by format name.
 * Reading builds a DOM, finds the formats root, turns each format element into a NoticeFormat and
 * merges its properties element into that format's Properties. Writing emits the same tags through
 * XMLWriter, so what write produces can be read back by parse. The path overloads only open and
 * close the file around the stream methods.
 */
package bias.app.noticeformatting;

import com.vaultagemedia.io.XMLWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class used for I/O of notice formatting information to and from disk.
 *
 */
public class FormatNoticeIO implements Serializable
{

	/**
	 * The formats and format tags are matched ignoring case on read, but the fields inside a
	 * format must match these names exactly.
	 */
	private static final String TAG_FORMATS = "formats";
	private static final String TAG_FORMAT = "format";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_PAGE = "page";
	private static final String TAG_PROPERTIES = "properties";

	public HashMap parse(String filename) throws Exception
	{
		// The stream is closed in finally, whether parsing succeeds or throws.
		FileInputStream input = new FileInputStream(filename);
		try
		{
			return parse(input);
		}
		finally
		{
			input.close();
		}
	}

	public HashMap<String, NoticeFormat> parse(InputStream stream) throws Exception
	{
		// Entity settings go on the factory before the builder is made, so the builder is created
		// with them.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = null;
		try
		{
			doc = docBuilder.parse(stream);
			return readDoc(doc);
		}
		catch (Exception ex)
		{
			// Any parse or structure failure, including a missing formats root, is thrown, so that
			// an unreadable file does not look the same as one with no formats.
			throw ex;
		}
	}

	private HashMap<String, NoticeFormat> readDoc(Document doc) throws Exception
	{
		// Only top-level nodes are scanned, and the first named formats in any case is used.
		for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeName().equalsIgnoreCase(TAG_FORMATS))
			{
				return readFormats(n);
			}
		}
		throw new Exception("Cant find document root: " + TAG_FORMATS);
	}

	private HashMap<String, NoticeFormat> readFormats(Node node) throws Exception
	{
		HashMap<String, NoticeFormat> result = new HashMap<String, NoticeFormat>();
		// Children not named format, such as whitespace text, are skipped. A later format with the
		// same name replaces an earlier one.
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeName().equalsIgnoreCase(TAG_FORMAT))
			{
				NoticeFormat format = parseFormat(n);
				result.put(format.getName(), format);
			}
		}
		return result;
	}

	private NoticeFormat parseFormat(Node node) throws Exception
	{
		NoticeFormat format = new NoticeFormat();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			String childname = child.getNodeName();
			// An element with no children reads as an empty string; otherwise only the first
			// child's value is taken, so <page>x</page> gives x.
			String childvalue = "";
			if (child.hasChildNodes())
			{
				childvalue = child.getChildNodes().item(0).getNodeValue();
			}
			// Unmatched children, such as #text whitespace nodes, fall through every branch, so
			// the fields can come in any order and any may be absent.
			if (childname.equals(TAG_NAME))
			{
				format.setName(childvalue);
			}
			else if (childname.equals(TAG_DESCRIPTION))
			{
				format.setDescription(childvalue);
			}
			else if (childname.equals(TAG_PAGE))
			{
				format.setPage(childvalue);
			}
			else if (childname.equals(TAG_PROPERTIES))
			{
				// Entries are added to the format's existing Properties, so two properties
				// elements merge, with later keys winning.
				format.getProperties().putAll(getProperties(child));
			}
		}
		return format;
	}

	private Properties getProperties(Node node)
	{
		Properties props = new Properties();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Each element becomes one entry keyed by its tag name.
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String childname = child.getNodeName();
			String childvalue = "";
			if (child.hasChildNodes())
			{
				childvalue = child.getChildNodes().item(0).getNodeValue();
			}
			props.put(childname, childvalue);
		}
		return props;
	}

	public void write(String filename, HashMap formats) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(filename);
		try
		{
			write(fos, formats);
		}
		finally
		{
			fos.close();
		}

	}

	public void write(OutputStream os, HashMap formats) throws Exception
	{
		// Formats are written in the map's iteration order; keys only look up values, and the name
		// written is the format's own.
		XMLWriter writer = new XMLWriter(os);
		writer.writeOpenTag(TAG_FORMATS, null, false);
		Iterator iter = formats.keySet().iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			NoticeFormat format = (NoticeFormat)formats.get(key);
			writeFormat(writer, format);
		}
		writer.writeCloseTag(TAG_FORMATS);
		// Flushed but not closed here; the file overload closes its stream afterwards.
		writer.flush();
	}

	private void writeFormat(XMLWriter writer, NoticeFormat format) throws Exception
	{
		writer.writeOpenTag(TAG_FORMAT, null, false);
		writer.writeOpenTag(TAG_NAME, null, false);
		writer.write(format.getName());
		writer.writeCloseTag(TAG_NAME);
		writer.writeOpenTag(TAG_DESCRIPTION, null, false);
		writer.write(format.getDescription());
		writer.writeCloseTag(TAG_DESCRIPTION);
		writer.writeOpenTag(TAG_PAGE, null, false);
		writer.write(format.getPage());
		writer.writeCloseTag(TAG_PAGE);
		writer.writeOpenTag(TAG_PROPERTIES, null, false);
		writeAttributes(writer, format.getProperties());
		writer.writeCloseTag(TAG_PROPERTIES);
		writer.writeCloseTag(TAG_FORMAT);
	}

	private void writeAttributes(XMLWriter writer, Properties props)
	{
		// Each property becomes an element named by its key, the form getProperties reads back.
		Enumeration keys = props.keys();
		while (keys.hasMoreElements())
		{
			String name = (String)keys.nextElement();
			writer.writeOpenTag(name, null, false);
			writer.write(props.getProperty(name));
			writer.writeCloseTag(name);
		}
	}
}
