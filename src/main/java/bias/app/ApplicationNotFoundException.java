package bias.app;

/**
* An exception class for when an application is not found.
*/
public class ApplicationNotFoundException extends Exception
{
    private String name;

    public ApplicationNotFoundException(String name)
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
