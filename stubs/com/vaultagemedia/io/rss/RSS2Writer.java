/* Stand-in for the outside library com.vaultagemedia.io.rss: only the members BIAS calls. */
package com.vaultagemedia.io.rss;

import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.WireFeedOutput;

import org.jdom2.CDATA;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an RSS 2.0 document with one channel (built and written by ROME). The document is
 * written when the writer is closed, without an XML declaration, so it can sit in a page.
 */
public class RSS2Writer
{
    private Writer out;
    private com.rometools.rome.feed.rss.Channel channel;
    private final List<com.rometools.rome.feed.rss.Item> items = new ArrayList<com.rometools.rome.feed.rss.Item>();
    private final List<Boolean> cdata = new ArrayList<Boolean>();

    /**
     * @param value where the document goes.
     */
    public void open(Writer value)
    {
        out = value;
    }

    /**
     * Starts the channel with its title, link and description. RSS 2.0 requires all three, so
     * a null one is written empty.
     */
    public void openChannel(Channel ch)
    {
        channel = new com.rometools.rome.feed.rss.Channel("rss_2.0");
        channel.setTitle(ch.title == null ? "" : ch.title);
        channel.setLink(ch.link == null ? "" : ch.link);
        channel.setDescription(ch.description == null ? "" : ch.description);
        ch.open(this);
    }

    void addItem(com.rometools.rome.feed.rss.Item item, boolean asCdata)
    {
        items.add(item);
        cdata.add(asCdata);
    }

    /**
     * Writes the document and flushes the output, which stays open.
     */
    public void close() throws IOException, FeedException
    {
        if (channel == null)
        {
            return;
        }
        channel.setItems(items);
        Document doc = new WireFeedOutput().outputJDom(channel);
        List<Element> elements = doc.getRootElement().getChild("channel").getChildren("item");
        for (int i = 0; i < elements.size(); i++)
        {
            Element description = elements.get(i).getChild("description");
            if (cdata.get(i) && description != null)
            {
                description.setContent(new CDATA(description.getText()));
            }
        }
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setOmitDeclaration(true));
        outputter.output(doc, out);
        out.flush();
    }
}
