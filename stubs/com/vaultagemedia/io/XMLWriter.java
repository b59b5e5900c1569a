/* Stand-in for the outside library com.vaultagemedia.io: only the members BIAS calls. */
package com.vaultagemedia.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Writes XML in UTF-8 to a stream, tag by tag. An open tag is followed directly by what comes
 * next; a line break follows each close tag and each empty tag. So, read back through DOM, the
 * children of an element are its first child element followed by text and element in turn.
 * Output errors are not reported (as with PrintWriter).
 */
public class XMLWriter
{
    private final PrintWriter out;

    public XMLWriter(OutputStream os)
    {
        out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }

    /**
     * Writes &lt;tag attr="value"...&gt;, or &lt;tag .../&gt; when empty is true.
     *
     * @param attributes the attributes, or null for none.
     */
    public void writeOpenTag(String tag, Properties attributes, boolean empty)
    {
        out.print('<');
        out.print(tag);
        if (attributes != null)
        {
            Enumeration<?> names = attributes.propertyNames();
            while (names.hasMoreElements())
            {
                String name = names.nextElement().toString();
                out.print(' ');
                out.print(name);
                out.print("=\"");
                out.print(escape(attributes.getProperty(name)));
                out.print('"');
            }
        }
        if (empty)
        {
            out.print("/>\n");
        }
        else
        {
            out.print('>');
        }
    }

    /**
     * Writes &lt;/tag&gt; and a line break.
     */
    public void writeCloseTag(String tag)
    {
        out.print("</");
        out.print(tag);
        out.print(">\n");
    }

    /**
     * Writes character data; null writes nothing.
     */
    public void write(String text)
    {
        if (text != null)
        {
            out.print(escape(text));
        }
    }

    /**
     * Writes a whole element: open tag, text and close tag.
     */
    public void writeTag(String tag, Properties attributes, String text)
    {
        writeOpenTag(tag, attributes, false);
        write(text);
        writeCloseTag(tag);
    }

    /**
     * Flushes what was written to the stream. The stream stays open.
     */
    public void flush()
    {
        out.flush();
    }

    /**
     * As StringTool.sanitize, and line breaks and tabs too, so that attribute values keep them.
     */
    private static String escape(String s)
    {
        return StringTool.sanitize(s).replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
