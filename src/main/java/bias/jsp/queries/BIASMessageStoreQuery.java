/*
 * Returns the stored messages of the user named by "_username", or of the current user when that
 * parameter is missing, under the fixed stream "messages".
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;

public class BIASMessageStoreQuery extends BIASQuery
{

    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName("messages");
        result.setDescription("personal message store");
        return result;
    }

    @Override
    public WebContentList query() throws Exception
    {
        String username = null;

        try
        {
            // Any exception while the name is being worked out is reported as a failed "_username"
            // assertion.
            username = tag.getParameter("_username");
            if (username==null)
                username = user.getName();
        }
        catch(Exception ex)
        {
            ThrowException.assertStringFailed("_username");
        };
        return app.getServices().getMessageService().getMessages(username);
    }

}
