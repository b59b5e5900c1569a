/*
 * Converts log events to one-line text and back, with no shared state. format and formatXML
 * produce the two line forms, and interpret picks the parser from the first character. The tab
 * form relies on escapeText and split being exact inverses, so values containing tabs or line
 * breaks survive a round trip. The XML form uses XMLWriter for writing and a DOM parser with
 * entity expansion off for reading. Both forms share TIME_FORMAT, so changing it makes lines
 * already written unparseable.
 */
package bias.app.log;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.vaultagemedia.io.XMLWriter;

/**
 * Formats log events as single lines and reads them back. Two forms exist, and interpret reads
 * both:
 * <ul>
 * <li>format: time, sender, category, level and message separated by tabs;</li>
 * <li>formatXML: &lt;event time=".." sender=".." category=".." level=".." [extra=".."]&gt;message&lt;/event&gt;.</li>
 * </ul>
 * Line breaks and tabs inside the values are escaped, so every event stays on one line. The time
 * is written as yyyy-MM-dd HH:mm:ss.SSS Z.
 */
public class LogIO
{
    /**
     * The numeric zone offset (Z) lets parseTime recover the same instant whatever the reading
     * machine's default time zone. The milliseconds keep apart events that fall within the same
     * second.
     */
    public static final String TIME_FORMAT  = "yyyy-MM-dd HH:mm:ss.SSS Z";

    /**
     * Element and attribute names written by formatXML and expected by interpretXML; renaming one
     * breaks reading lines already written.
     */
    public static final String TAG_EVENT    = "event";
    public static final String TAG_TIME     = "time";
    public static final String TAG_SENDER   = "sender";
    public static final String TAG_CATEGORY = "category";
    public static final String TAG_LEVEL    = "level";
    public static final String TAG_EXTRA    = "extra";

    private LogIO()
    {
    }

    /**
     * A tab-separated line. A null sender, category or message is written as an empty field.
     */
    public static String format(Date time, String sender, String category, int level, Object extraInfo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(formatTime(time));
        sb.append('\t');
        sb.append(escapeText(sender));
        sb.append('\t');
        sb.append(escapeText(category));
        sb.append('\t');
        sb.append(level);
        sb.append('\t');
        // This fifth field is the text that interpret reads back as the message; a null extraInfo
        // yields an empty field.
        sb.append(escapeText(extraInfo == null ? null : extraInfo.toString()));
        return sb.toString();
    }

    /**
     * An event element on one line. A null category is written empty; the extra attribute is left
     * out when extra is null.
     */
    public static String formatXML(Date time, Object sender, String category, int level, String message, String extra)
    {
        Properties props = new Properties();
        props.setProperty(TAG_TIME, formatTime(time));
        // Unlike format, the sender may be any object and is written through its toString.
        props.setProperty(TAG_SENDER, sender == null ? "" : sender.toString());
        props.setProperty(TAG_CATEGORY, category == null ? "" : category);
        props.setProperty(TAG_LEVEL, Integer.toString(level));
        // Leaving the attribute out, rather than writing it empty, lets interpretXML keep
        // extraInfo null when extra was null.
        if (extra != null)
            props.setProperty(TAG_EXTRA, extra);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(out);
        writer.writeTag(TAG_EVENT, props, message);
        writer.flush();
        // trim drops any whitespace the writer puts around the element.
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Reads a line written by format or formatXML.
     */
    public static ApplicationEvent interpret(String line) throws Exception
    {
        if (line == null)
            throw new Exception("No log line");
        // A tab line begins with the formatted time, whose first character is a digit, so a
        // leading '<' marks the XML form.
        if (line.startsWith("<"))
            return interpretXML(line);

        List<String> fields = split(line);
        // Fields beyond the fifth are ignored; the escaping in format keeps a valid line at
        // exactly five fields.
        if (fields.size() < 5)
            throw new Exception("Not a log line: " + line);

        ApplicationEvent result = new ApplicationEvent();
        // A malformed time or level makes parseTime or Integer.parseInt throw here.
        result.setTime(parseTime(fields.get(0)));
        result.setSender(fields.get(1));
        result.setCategory(fields.get(2));
        result.setLevel(Integer.parseInt(fields.get(3)));
        result.setMessage(fields.get(4));
        return result;
    }

    private static ApplicationEvent interpretXML(String line) throws Exception
    {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new InputSource(new StringReader(line)));
        Element  e   = doc.getDocumentElement();
        // Any other root element is rejected, even in well-formed XML.
        if (!e.getNodeName().equals(TAG_EVENT))
            throw new Exception("Not a log event: " + line);

        ApplicationEvent result = new ApplicationEvent();
        // getAttribute returns an empty string for a missing attribute, so a missing time or level
        // makes parsing throw.
        result.setTime(parseTime(e.getAttribute(TAG_TIME)));
        result.setSender(e.getAttribute(TAG_SENDER));
        result.setCategory(e.getAttribute(TAG_CATEGORY));
        result.setLevel(Integer.parseInt(e.getAttribute(TAG_LEVEL)));
        if (e.hasAttribute(TAG_EXTRA))
            result.setExtraInfo(e.getAttribute(TAG_EXTRA));
        // The message is the whole text content of the element.
        result.setMessage(e.getTextContent());
        return result;
    }

    private static String formatTime(Date time)
    {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(TIME_FORMAT).format(time);
    }

    private static Date parseTime(String value) throws Exception
    {
        return new SimpleDateFormat(TIME_FORMAT).parse(value);
    }

    /**
     * Escapes backslash, tab and line breaks with a backslash.
     */
    private static String escapeText(String value)
    {
        // Null becomes empty, so a null value and an empty value read back the same.
        if (value == null)
            return "";
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                // Backslash is escaped too, so split can tell a literal backslash followed by t
                // from an escaped tab; for example, the value C:\temp is written as C:\\temp.
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t");  break;
                case '\n': sb.append("\\n");  break;
                case '\r': sb.append("\\r");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits at the tabs and undoes escapeText in each field.
     */
    private static List<String> split(String line)
    {
        List<String> result = new ArrayList<String>();
        StringBuffer field  = new StringBuffer();
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '\t')
            {
                result.add(field.toString());
                field.setLength(0);
            }
            else if (c == '\\' && i + 1 < line.length())
            {
                // The escape character is consumed and the character after it is decoded. A lone
                // backslash at the very end of the line falls through to the else branch and is
                // kept as a literal.
                char n = line.charAt(++i);
                switch (n)
                {
                    case 't': field.append('\t'); break;
                    case 'n': field.append('\n'); break;
                    case 'r': field.append('\r'); break;
                    // This branch decodes an escaped backslash, and it also keeps any other
                    // escaped character as it is.
                    default:  field.append(n);
                }
            }
            else
            {
                field.append(c);
            }
        }
        // The last field has no tab after it, so it is added here; an empty line yields one empty
        // field.
        result.add(field.toString());
        return result;
    }
}
