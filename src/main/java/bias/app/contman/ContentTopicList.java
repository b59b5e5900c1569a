/*
 * A ResourceList whose elements are read back as ContentTopic; addTopic and getTopic give typed
 * access to them.
 */
package bias.app.contman;

import bias.security.ResourceList;

/**
 * An ordered list of content topics.
 */
public class ContentTopicList
extends ResourceList
{
	private static final long	serialVersionUID	= 1L;

	public ContentTopicList()
	{
	}

	public void addTopic(ContentTopic topic)
	{
		add(topic);
	}

	public ContentTopic getTopic(int index)
	{
		// addAll copies elements of any ResourceList, so this cast holds only when those elements
		// were ContentTopics.
		return (ContentTopic) get(index);
	}

	/**
	 * Appends every element of the given list, in its order.
	 */
	public void addAll(ResourceList list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			add(list.get(i));
		}
	}
}
