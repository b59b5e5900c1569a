package bias.app.messaging;

import bias.app.contman.WebContent;

import java.io.File;
import java.util.Date;

/**
 * Encapsulates personal messages between BIAS users.
 *
 */
public class PersonalMessage extends WebContent
{

    /**
     * Get a personal message's subject header.
     *
     * @pre: None
     * @return String containing the subject header of this message.
     */
    public String getHeader() {
        // The subject header is stored as the WebContent name, so setName and setHeader write the
        // same value.
        return super.getName();
    }
    
    /**
     * Set a personal message's subject header.
     * 
     * @pre:  None
     * @param newHeader a new subject header for this message.
     * @post: The previous header will be changed to the new header.
     */
    public void setHeader(String newHeader)
    {
        // Writes the inherited name, so any code reading the WebContent name sees the new header.
        super.setName(newHeader);
    }
    
    /**
     * Set a personal message's body.
     *
     * @pre: None
     * @param newBody a new body for this message.
     * @post: The previous body will be changed to the new body.
     */
    public void setBody(String newBody)
    {
        // The body is kept in the inherited description rather than in a field of its own.
        super.setDescription(newBody);
    }

    /**
     * Get a personal message's body.
     * 
     * @pre: None
     * @return String containing the body of this personal message.
     */
    public String getBody()
    {
        return super.getDescription();
    }
    
    /**
     * Set a personal message's 'From' user.
     * 
     * @pre:  None
     * @param newFromUser a new user name for the fromUser parameter
     * @post: The previous fromUser will be changed to newFromUser.
     */   
    public void setFromUser(String newFromUser)
    {
        // The sender is stored as the WebContent owner, so ownership rules applied to content also
        // apply to the sender.
        super.setOwner(newFromUser);
    }
    
    /**
     * Get a personal message's 'From' user.
     * 
     * @pre: None
     * @return String containing the sender of this message.
     */
    public String getFromUser()
    {
        return super.getOwner();
    }
    
    /**
     * Set a personal message's addressed 'To' user.
     *
     * @pre: None
     * @param newToUser a new user name for the toUser parameter
     * @post: The previous toUser will be changed to newToUser.
     */
    public void setToUser(String newToUser)
    {
        // Unlike the header, body, sender and date, the addressee is a field of this class and is
        // not held in WebContent.
        toUser = newToUser;
    }

    /**
     * Get a personal message's addressed 'To' user.
     *
     * @pre: None
     * @return String containing the addressee of this message.
     */
    public String getToUser()
    {
        return this.toUser;
    }
    
    /**
     * Set a personal message's send date.
     *
     * @pre: None
     * @param newSendDate a new send date for this message.
     * @post: The previous send date will be changed to the new send date given.
     */
    public void setSendDate(Date newSendDate)
    {
        // The send date is the inherited WebContent date, so setDate and setSendDate share it.
        super.setDate(newSendDate);
    }
    
    /**
     * Get a personal message's date of sending.
     *
     * @pre: None
     * @return a Date value for when this message was sent.
     */
    public Date getSendDate()
    {
        return super.getDate();
    }
    
    /**
     * Set the status of a personal message's 'Read' condition.
     *
     * @pre: None
     * @param newIsRead a boolean value to set the status of this message's read condition.
     * @post: The previous read status will be changed to the new read status given.
     */
    public void setIsRead(boolean newIsRead)
    {
        // A new message starts unread, because a boolean field defaults to false.
        isRead = newIsRead;
    }
    
    /**
     * Get the status of a personal message's 'Read' condition.
     *
     * @pre: None
     * @return a bolean value for whether this message has been read or not.
     */
    public boolean getIsRead()
    {
        return this.isRead;
    }
    
    /**
     * The User to whom this message has been sent.
     */
    private String toUser;
    /**
     * A boolean value giving the read status of a message.
     */
    private boolean isRead;

    /**
     * A file attached to this message, if any.
     */
    private File attachment = null;

    /**
     * Set the file attached to this message.
     *
     * @param file the file to attach.
     */
    public void setFile(File file)
    {
        // Passing null removes the attachment; getFile then returns null.
        attachment = file;
    }

    /**
     * Get the file attached to this message.
     *
     * @return the attached file, or null if there is none.
     */
    public File getFile()
    {
        return attachment;
    }
}
