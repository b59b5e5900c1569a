/*
 * Lists the realm's resources as content items under a fixed "messages" topic. query fetches the
 * resources from the element manager and maps each one, in list order, to an item that carries its
 * id, name and description.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.Resource;
import bias.security.ResourceList;

public class BIASResourceQuery extends BIASQuery
{
	public BIASResourceQuery() 
	{
	}

	/**
	 * Builds a new topic on every call instead of looking one up, so its id is never set here.
	 */
	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("messages");
		result.setDescription("resource list");
		return result;
	}	
	
	public WebContentList query() throws Exception
	{
		ResourceList resources = null;

		resources = tag.getApp().getRealm().getElementManager().getResources();
		
		return resourcesToContent(resources);
	}
	
	private WebContentList resourcesToContent(ResourceList resources) throws Exception
	{
		WebContentList result = new WebContentList();
		
		for (int i = 0 ; i < resources.size() ; i++)
		{
			result.add(resourceToContent(resources.get(i)));
		}
		
		return result;
	}
	
	private WebContent resourceToContent(Resource resource)
	{
		WebContent result = new WebContent();
		
		result.setId(resource.getId());
		result.setName(resource.getName());
		result.setDescription(resource.getDescription());
		
		return result;
	}	
}
