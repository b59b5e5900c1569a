/*
 * Lists security groups as content items holding each group's id, name and description. If
 * "_username" is given it lists only that user's groups, and otherwise every group in the realm.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.Group;
import bias.security.GroupList;

public class BIASGroupQuery extends BIASQuery
{

    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName("groups");
        result.setDescription("group list");
        return result;
    }

    @Override
    public WebContentList query() throws Exception
    {
        GroupList groups = null;

        if(tag.getParameter("_username") != null)
            groups = tag.getApp().getRealm().getElementManager().getGroupsForUser(tag.getParameter("_username"));
        else
            groups = tag.getApp().getRealm().getElementManager().getGroups();

        return groupsToContent(groups);
    }

    /**
     * Keeps the order in which the element manager returned the groups.
     */
    private WebContentList groupsToContent(GroupList groups) throws Exception
    {
        WebContentList result = new WebContentList();
        for(int i=0; i<groups.size(); i++)
            result.add(groupToContent(groups.get(i)));
        return result;
    }

    private WebContent groupToContent(Group group)
    {
        WebContent result = new WebContent();
        result.setId(group.getId());
        result.setName(group.getName());
        result.setDescription(group.getDescription());
        return result;
    }
}
