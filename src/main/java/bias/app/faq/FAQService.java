package bias.app.faq;

import bias.app.BIASService;

/**
 * FAQ Service. FAQs are kept in topics.
 *
 */
public interface FAQService extends BIASService
{

	/**
	 * Add a topic with the given name and description.
	 * @return the id of the topic
	 */
	public int addTopic(String name, String description) throws Exception;

	/**
	 * Get the FAQs of a topic.
	 */
	public FAQList getList(int topicid) throws Exception;

	/**
	 * Add a FAQ to a topic.
	 * @return the id of the FAQ
	 */
	public int addFAQ(int topicid, FAQ faq) throws Exception;

}
