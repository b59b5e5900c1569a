package bias.app.messaging;

import bias.app.contman.WebContentList;

/**
 * Encapsalates a list of {@link PersonalMessage}s.
 *
 */
public class PersonalMessageList extends WebContentList
{
    /**
     * Adds a message to an existing list of {@link PersonalMessage} objects represented
     * by this Collection derived object.
     *
     * @param message A {@link PersonalMessage} object to be added to the list.
     */
    public void addMessage(PersonalMessage message)
    {
        // Only PersonalMessage objects are added here, which getMessage relies on when it casts.
        super.add(message);
    }

    /**
     * Returns a message at a particular index, supplied by a user.
     *
     * @param index An integer value indicating the position of a PersonalMessage object to be
     * retrieved from this list.
     * @return A PersonalMessage Object supplied from the list, at a particular location.
     */
    public PersonalMessage getMessage(int index)
    {
        // Throws ClassCastException if the element at index is not a PersonalMessage.
        return (PersonalMessage)super.getContent(index);
    }

    /**
     * Clears a list of all {@link PersonalMessage} objects that it contained.
     *
     */
    public void removeAllMessages()
    {
        // Empties the whole inherited list, not only PersonalMessage entries.
        super.clear();
    }
}
