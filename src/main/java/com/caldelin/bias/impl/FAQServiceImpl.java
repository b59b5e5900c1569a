package com.caldelin.bias.impl;

import bias.app.contman.WebContentList;
import bias.app.faq.FAQ;
import bias.app.faq.FAQList;
import bias.app.faq.FAQService;

/**
 * FAQ service implementation. 
 */
public class FAQServiceImpl extends BasicContentDB implements FAQService {

	/**
	 * Automatically generated serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor
	 */
	public FAQServiceImpl() {
		// Table prefix handed to BasicContentDB.
		super("faq");
	}
	
	
	/**
	 * Add a topic with the supplied name and description
	 * @param name The name of the topic
	 * @param description The description of the topic
	 * @return The id of the added topic
	 * @throws Exception If the topic cannot be created
	 */
	@Override
	public int addTopic(String name,String description) throws Exception {
		// No extra topic attributes; both trailing arguments are null.
		return (int)super._createTopic(name, description, null, null);
	}

	/**
	 * Get a list of FAQ objects for the supplied topic.
	 * @param topicid The topic to get the FAQ list off
	 * @return The FAQ List for the supplied topic
	 * @throws Exception on any error
	 */
	@Override
	public FAQList getList(int topicid) throws Exception {
		// Each notice of the topic is one FAQ: its name the question, its description the answer.
		FAQList result = new FAQList();
		WebContentList notices = getApplication().getServices().getContentManagementService().search(topicid);
		for (int i = 0; i < notices.size(); i++) {
			FAQ faq = new FAQ();
			notices.getContent(i).shallowCopyTo(faq);
			result.add(faq);
		}
		return result;
	}

	/**
	 * Add a FAQ object to the supplied topic
	 * @param topicid The topic to add the FAQ to
	 * @param faq The FAQ object to add
	 * @return The id of the new FAQ object
	 * @throws Exception If the topic is not found
	 */
	@Override
	public int addFAQ(int topicid, FAQ faq) throws Exception {
		// Stored as a notice: the question is the name and the answer the description. The creator
		// is always "admin" and the date is null.
		return (int)super._createNotice("admin",null,faq.getQuestion(), faq.getAnswer(), topicid);
	}

	

}
