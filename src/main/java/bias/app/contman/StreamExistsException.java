/*
 * Holds the clashing topic name and returns it as the message, e.g. "news" for a second topic
 * called news.
 */
package bias.app.contman;

/**
* An exception class for when a content stream (topic) of that name already exists.
*/
public class StreamExistsException extends Exception
{
    private String name;

    public StreamExistsException(String name)
    {
        this.name= name;
    }

    /**
     * The message is the name alone, with no further text.
     */
    public String getMessage()
    {
        return name;
    }
}
