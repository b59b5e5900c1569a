/*
 * Lists the buddies of the user given to init as content items, one per entry, under a fixed
 * "buddies" topic.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.util.Iterator;
import java.util.Set;

public class BIASUserBuddiesQuery extends BIASQuery
{
	public BIASUserBuddiesQuery() 
	{
	}

	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("buddies");
		result.setDescription("user list");
		return result;
	}

	public WebContentList query() throws Exception
	{
		// Needs the user set by init, since the lookup goes by that user's name.
		Set set = app.getServices().getBuddyManagerService().getBuddies(user.getName());
		return convert(set);
	}

	private WebContentList convert(Set buddies)
	{
		WebContentList result = new WebContentList();
		
		Iterator it = buddies.iterator();
		
		while (it.hasNext())
		{
			WebContent wc = new WebContent();
			// Only the name is set, from each entry's toString, in the set's iteration order.
			wc.setName(it.next().toString());
			result.add(wc);
		}
		
		return result;
	}
}
