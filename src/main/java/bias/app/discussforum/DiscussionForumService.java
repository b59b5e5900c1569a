/*
 * Declares forum reply operations: adding a reply message with an attachment to a topic in a
 * forum, deleting a reply by id, and listing a topic's replies as a WebContentList.
 */
package bias.app.discussforum;

import bias.app.BIASService;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

public interface DiscussionForumService extends BIASService {
    public int addReply(int forumId, int topicId, WebContent message, byte[] attachment) throws Exception;

    public void deleteReply(int forumId, int topicId, int messageId) throws Exception;

    public WebContentList getReplies(int forumId, WebContent topic) throws Exception;
}
