/*
 * Walks a realm's content. For every group it takes the group's topics and, for each topic, every
 * content item; it adds a streamid key part of notice where none is set, and writes each item
 * back. Progress lines go to the caller's raw results list: one start line, then one subject line
 * per group and one stream line per topic, each with its count.
 */
package com.caldelin.elearn.forums;

import bias.app.Application;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.GroupList;

import java.util.List;

// marks the content items of every subject topic as notices

class Migrator
{
	public Migrator(DiscussionForumService service)
	{
		this.service = service;
	}
	private DiscussionForumService service;
	
	private Application getApplication()
	{
		return service.getApplication();
	}
	//-------------------------------------------------------------
	private WebContentList getTopicContent(int topicid) throws Exception
	{
		// No key is given, unlike the notice search, so every item in the topic is returned.
		return service.getApplication().getServices().getContentManagementService().search(topicid);
	}
	
	public void migrateReplies(List results) throws Exception
	{
		
		results.add("start migration");
		// Every group in the realm, not just one user's.
		GroupList subjects = getApplication().getRealm().getElementManager().getGroups();
		
		for (int subjectid = 0; subjectid < subjects.size(); subjectid ++)
		{	
			// A topic readable by several subjects is processed once for each of them.
			ContentTopicList topics = service.getTopicsForSubject(subjects.get(subjectid).getId());
			// Each line records a count, as in "subject Staff : 3" when that group has three
			// topics.
			results.add("subject " + subjects.get(subjectid).getName() + " : " + topics.size());
			
			for (int topiccounter = 0; topiccounter < topics.size(); topiccounter ++)
			{	
				// get notices
				int topicid = topics.getTopic(topiccounter).getId();

				WebContentList notices = getTopicContent(topicid);
				results.add("stream " + topics.getTopic(topiccounter).getName() + " : " + notices.size());
				
				// loop through each item
				for (int noticecounter = 0; noticecounter < notices.size(); noticecounter ++)
				{
					WebContent parent = notices.getContent(noticecounter);
					// migrate
					if (parent.getKey().getPart("streamid") == null)
					{
						parent.getKey().addPart("streamid", "notice");
					}
					// Every item is updated, including ones that already had a streamid, so a
					// second run writes all items again but changes no key.
					getApplication().getServices().getContentManagementService().update(topicid, parent);
				}
			}
		}
	}
}
