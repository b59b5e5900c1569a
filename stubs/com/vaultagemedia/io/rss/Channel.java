/* Stand-in for the outside library com.vaultagemedia.io.rss: only the members BIAS calls. */
package com.vaultagemedia.io.rss;

import com.rometools.rome.feed.rss.Description;
import com.rometools.rome.feed.rss.Guid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An RSS channel. Written through an RSS2Writer (openChannel, writeItem..., close) or read
 * through an RSS2Reader (size, getItem).
 */
public class Channel
{
    public String title;
    public String description;
    public String link;

    /** the writer this channel was opened on */
    private RSS2Writer writer;
    /** items read from a feed */
    private List<Item> items = Collections.emptyList();

    void open(RSS2Writer value)
    {
        writer = value;
    }

    void setItems(List<Item> value)
    {
        items = value;
    }

    /**
     * Writes an item to the writer the channel is open on. The item's values are taken now, so
     * the Item object may be reused for the next one.
     *
     * @param cdata true to write the description as a CDATA section.
     */
    public void writeItem(Item item, boolean cdata)
    {
        com.rometools.rome.feed.rss.Item result = new com.rometools.rome.feed.rss.Item();
        result.setAuthor(item.author);
        result.setTitle(item.title);
        result.setLink(item.link);
        if (item.guid != null)
        {
            Guid guid = new Guid();
            guid.setValue(item.guid);
            guid.setPermaLink(false);
            result.setGuid(guid);
        }
        if (item.description != null)
        {
            Description description = new Description();
            description.setValue(item.description);
            result.setDescription(description);
        }
        if (item.pubDate != 0)
        {
            result.setPubDate(new Date(item.pubDate));
        }
        Enclosure enclosure = item.getEnclosure();
        if (enclosure != null)
        {
            com.rometools.rome.feed.rss.Enclosure enc = new com.rometools.rome.feed.rss.Enclosure();
            enc.setLength(enclosure.length);
            enc.setType(enclosure.type);
            enc.setUrl(enclosure.url);
            List<com.rometools.rome.feed.rss.Enclosure> encs = new ArrayList<com.rometools.rome.feed.rss.Enclosure>();
            encs.add(enc);
            result.setEnclosures(encs);
        }
        writer.addItem(result, cdata);
    }

    /**
     * Ends the channel. The writer writes it out when it is closed.
     */
    public void close()
    {
        writer = null;
    }

    /**
     * @return the number of items read.
     */
    public int size()
    {
        return items.size();
    }

    public Item getItem(int index)
    {
        return items.get(index);
    }
}
