package bias.app.messaging;

import bias.app.BIASService;
import bias.security.User;
import bias.security.UserList;

/**
 * Definition for a BIAS messaging service.
 *
 */
public interface MessagingService extends BIASService
{
	/**
	 * Values for the protocolType parameter of sendToUser and broadcastMessage. PROTOCOL_DEFAULT
	 * leaves the choice of delivery to the implementing service.
	 */
	public static final int PROTOCOL_DEFAULT = 0;
	public static final int PROTOCOL_EMAIL = 1;
	public static final int PROTOCOL_SMS = 2;

	/**
	 * Send a PersonalMessage to a particular user.
	 *
	 */
	public void sendToUser(User fromUser, User user, PersonalMessage message, int protocolType) throws Exception;

    /**
     * Send a PersonalMessage to multiple users.
     *
     */
    public void broadcastMessage(User fromUser, UserList userList, PersonalMessage message, int protocolType) throws Exception;

    /**
     * Return all messages for a user.
     *
     */
	public PersonalMessageList getMessages(String userName) throws Exception;

    /**
     * Delete a users message.
     *
     */
    public void deleteMessage (String userName, int messageId) throws Exception;
}
