/* Stand-in for the outside library com.vaultagemedia.io.rss: only the members BIAS calls. */
package com.vaultagemedia.io.rss;

import com.rometools.rome.feed.WireFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.WireFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads an RSS feed (parsed by ROME).
 */
public class RSS2Reader
{
    private final List<Channel> channels = new ArrayList<Channel>();

    /**
     * Fetches and parses the feed at the address.
     *
     * @throws FeedException if it is not an RSS feed.
     */
    public void openUrl(URL url) throws IOException, FeedException
    {
        WireFeed feed;
        URLConnection connection = url.openConnection();
        XmlReader reader = new XmlReader(connection.getInputStream(), connection.getContentType());
        try
        {
            feed = new WireFeedInput().build(reader);
        }
        finally
        {
            reader.close();
        }
        if (!(feed instanceof com.rometools.rome.feed.rss.Channel))
        {
            throw new FeedException(url + " is not an RSS feed");
        }
        channels.clear();
        channels.add(convert((com.rometools.rome.feed.rss.Channel)feed));
    }

    /**
     * @return the channels read.
     */
    public Iterator<Channel> getChannels()
    {
        return channels.iterator();
    }

    /**
     * @return the channel with that title, or null.
     */
    public Channel getChannel(String name)
    {
        for (Channel ch : channels)
        {
            if (name.equals(ch.title))
            {
                return ch;
            }
        }
        return null;
    }

    private static Channel convert(com.rometools.rome.feed.rss.Channel feed)
    {
        Channel result = new Channel();
        result.title = feed.getTitle();
        result.description = feed.getDescription();
        result.link = feed.getLink();
        List<Item> items = new ArrayList<Item>();
        for (com.rometools.rome.feed.rss.Item in : feed.getItems())
        {
            Item item = new Item();
            item.author = in.getAuthor();
            item.title = in.getTitle();
            item.link = in.getLink();
            item.guid = in.getGuid() == null ? null : in.getGuid().getValue();
            item.description = in.getDescription() == null ? null : in.getDescription().getValue();
            item.pubDate = in.getPubDate() == null ? 0 : in.getPubDate().getTime();
            items.add(item);
        }
        result.setItems(items);
        return result;
    }
}
