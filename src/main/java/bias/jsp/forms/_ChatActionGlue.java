/*
 * Adapts a user, house, room and message text to a chat member and builds a chat message from
 * them.
 */
package bias.jsp.forms;

import bias.app.chat.ChatMember;
import bias.security.User;

import com.caldelin.chat.ChatMessage;

class _ChatActionGlue implements ChatMember {
    private User user;
    private String house;
    private String room;
    private String message;

    public _ChatActionGlue(User user, String house, String room, String message) {
        this.user = user;
        this.house = house;
        this.room = room;
        this.message = message;
    }

    /**
     * The sender is the user's name and the type is plain chat; house and room are not set on the
     * message.
     */
    public ChatMessage makeMessage() {
        ChatMessage result = new ChatMessage();
        result.setSender(user.getName());
        result.setBody(message);
        result.setMessageType(ChatMessage.MSG_CHAT);
        return result;
    }

    @Override public String getUserName() { return user.getName(); }
    @Override public String getHouse() { return house; }
    @Override public String getRoom() { return room; }
    /**
     * The member reports itself as invisible and active, with zero duration.
     */
    @Override public boolean getVisible() { return false; }
    @Override public boolean getActive() { return true; }
    @Override public long getDuration() { return 0; }
}
