/* Stand-in for the outside library com.vaultagemedia.io.rss: only the members BIAS calls. */
package com.vaultagemedia.io.rss;

/**
 * An RSS item.
 */
public class Item
{
    public String author;
    public String title;
    public String guid;
    public String link;
    public String description;
    /** publication time in milliseconds; 0 for none */
    public long pubDate;

    private Enclosure enclosure;

    public void setEnclosure(Enclosure value)
    {
        enclosure = value;
    }

    Enclosure getEnclosure()
    {
        return enclosure;
    }
}
