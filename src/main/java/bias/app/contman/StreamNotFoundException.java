/*
 * Holds the missing topic's name, or its id as text, and returns it alone as the message.
 */
package bias.app.contman;

/**
* An exception class for when a content stream (topic) is not found.
*/
public class StreamNotFoundException extends Exception
{
    private String name;

    public StreamNotFoundException(String name)
    {
        this.name= name;
    }

    public StreamNotFoundException(int id)
    {
        // The id is kept as decimal text, e.g. 7 gives the message "7".
        this(Integer.toString(id));
    }

    /**
     * The message is the name or id alone, with no further text.
     */
    public String getMessage()
    {
        return name;
    }
}
