/* Stand-in for the outside library com.vaultagemedia.io.rss: only the members BIAS calls. */
package com.vaultagemedia.io.rss;

/**
 * A file attached to an RSS item.
 */
public class Enclosure
{
    /** size in bytes */
    public long length;
    /** MIME type */
    public String type;
    public String url;
}
