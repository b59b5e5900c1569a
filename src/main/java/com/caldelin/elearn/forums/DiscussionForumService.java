/*
 * Runs a course forum over realm groups and a content store: each subject is a group with its own
 * content topic, notices are items in a topic, and replies are content items linked to a notice.
 * Creating a subject adds the group first and uses its new id to name the topic and grant
 * permissions on it. The student view gathers topics per subject through read filtering. Deleting
 * and archiving a notice both start by collecting its replies through the notice's links.
 */
package com.caldelin.elearn.forums;

import bias.app.ServiceImplBase;
import bias.app.contman.ContentKey;
import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.StreamExistsException;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.userstore.UserDirectory;
import bias.security.Group;
import bias.security.GroupList;
import bias.security.ResourceList;
import bias.security.User;

import com.vaultagemedia.io.StringTool;

import java.util.List;

public class DiscussionForumService extends ServiceImplBase
{
    
    ///////////////////////////////////////////////////
    // Common activity based stuff
    
	// called to migrate
	public void migrateReplies(List results) throws Exception
	{
	 	// Migration is delegated to a Migrator that is given this service.
	 	Migrator m = new Migrator(this);
		m.migrateReplies(results);
	}

	public GroupList getUserSubjects(User u) throws Exception
	{
	    // Subjects are the realm groups the named user belongs to, looked up by user name.
	    return getApplication().getRealm().getElementManager().getGroupsForUser(u.getName());
	}
	
	//--------- Stuff for Students -------------------------------------------
	
	public StudentActivities getAllActivities(User u) throws Exception
	{
		StudentActivities result = new StudentActivities();
		
		GroupList subjects = getUserSubjects(u);
		// get all topics
		ResourceList alltopics = getApplication().getServices().getContentManagementService().getTopics("cnt");
	
		// Each subject's list takes the topic list as it stands after filterRead has been called
		// for that subject, and the value filterRead returned becomes the list offered to the next
		// subject.
		for (int i = 0; i < subjects.size(); i ++)
		{	
			ContentTopicList list = result.addSubject(subjects.get(i));
			// remove pre-emptively
			ResourceList residual = getApplication().getRealm().getAuthorization().filterRead(subjects.get(i), alltopics);
			
			list.addAll(alltopics);
			
			alltopics = residual;
		}
	
		return result;
	}
	
	//--------- Stuff for teachers -------------------------------------------
	public ContentTopicList getTopicsForSubject(int groupid) throws Exception
	{
		// The full topic list is fetched, filterRead is applied for the subject's group, and that
		// same list object is returned.
		ContentTopicList result = getApplication().getServices().getContentManagementService().getTopics("cnt");
		
		Group group = getApplication().getRealm().getElementManager().getGroupById(groupid);
		getApplication().getRealm().getAuthorization().filterRead(group, result);
			
		return result;
	}
	
	public Group newSubject(User u, String name, String description) throws Exception
	{
		Group group = new Group();
		group.setDescription(description);
		group.setName(name);

		// The group must exist first, because its new id names the topic (id 7 gives "SBJCT TPC
		// 7") and is the target of the topic's permissions.
		int grpid = getApplication().getRealm().getElementManager().addGroup(u, group);
	
		newSubjectTopic(u, grpid, "SBJCT TPC " + grpid, description);
		
		// log the event
		getApplication().getLogger().info(this, "createtopic", grpid+"");

		return group;
	}
	
	public void newSubjectTopic(User u, int subjectid, String name, String description) throws Exception
	{
		// create it
		ContentTopic nbt = new ContentTopic();
		nbt.setRealm(getApplication().getName());
		nbt.setDescription(description);
	
		// keep probing until we get an id
		boolean cont = true;
		int tries = 0;
		// Each StreamExistsException adds a space to the front of the name and retries, so "SBJCT
		// TPC 7" becomes " SBJCT TPC 7"; on the twentieth failed try the exception is rethrown.
		while (cont)
		{
			nbt.setName(name);
			try {
				tries ++;
				int nbt_id = getApplication().getServices().getContentManagementService().createTopic(nbt);
				nbt.setId(nbt_id);
				cont = false;
				debug("" + subjectid + " " + name + ": " + nbt_id);
			} catch (StreamExistsException ex) {
				name = " " + name;
				if (tries == 20)
					throw ex;
			}
		}
		// The description is replaced with the name that finally succeeded, including any added
		// spaces.
		nbt.setDescription(nbt.getName());
	
		getApplication().getRealm().getElementManager().addResource(u, nbt);
		
		// The topic is granted to the subject group twice, once with the fourth argument true and
		// once with it false, both times with the last flag true.
		getApplication().getRealm().getAuthorization().assignPermission(u, nbt.getId(), subjectid, true, true);
		getApplication().getRealm().getAuthorization().assignPermission(u, nbt.getId(), subjectid, false, true);
	}

	public void deleteSubjectTopic(User u, int topicid) throws Exception
	{
		// The realm resource is removed before the topic itself is removed from the content store.
		getApplication().getRealm().getElementManager().deleteResource(u, topicid);
		getApplication().getServices().getContentManagementService().removeTopic(topicid);
	}
	
	//------------Stuff for topic-------------------------------------------
	public WebContentList getNoticesInTopic(int topicid) throws Exception
	{
		// topic - > notice 
		ContentKey key = new ContentKey();	
		// Notices are the topic's items whose key has streamid "notice".
		key.addPart("streamid", "notice");
		return getApplication().getServices().getContentManagementService().search(topicid, key, 1000);
	}

	//------------ for notice -------------------------------------------
	public WebContentList getRepliesToNotice(int topicid, int noticeid) throws Exception
	{
		return getApplication().getServices().getContentManagementService().getLinks(topicid, noticeid);
	}
	
	public int getNumberReplies(int topicid, int noticeid) throws Exception
	{
		// Counts by fetching the full reply list through the notice's links.
		return getRepliesToNotice(topicid, noticeid).size();
	}
	
	//------------ archiving
	public void archiveNotice(User u, String user, int topicid, int noticeid) throws Exception
	{
		// get data	- create if not exists file/dir
		WebContent cont = getApplication().getServices().getContentManagementService().getContentItem(topicid, noticeid);
		byte[] data = getApplication().getServices().getContentManagementService().getData(topicid, noticeid);
		
		String filename1 = cont.getContentName();
		// Items without a content name are stored under a fallback name, e.g. id 42 gives
		// "_biascnt_42".
		if (filename1 == null) filename1 = "_biascnt_" + cont.getId() + "";
 
		UserDirectory userdir = getApplication().getServices().getUserStorageService().getRoot(user, true);
		// Both files go into an "archive" directory under the named user's storage root.
		userdir = getApplication().getServices().getUserStorageService().addDirectory(userdir, "archive");
		
		// Raw data is written only when it is present and non-empty; the HTML transcript is
		// written in every case.
		if (data != null && data.length > 0)
			getApplication().getServices().getUserStorageService().addFile(data, userdir, filename1); 
		
		// e.g. name "Week1", owner "tutor" and id 42 give "Week1_tutor_42.html".
		String filename2 = cont.getName() + "_" + cont.getOwner() + "_" +  cont.getId() + ".html";
		// get replies
		WebContentList notices = getRepliesToNotice(topicid, noticeid);
		
		// Title and info head the text, then each reply's name and description, separated by
		// dashed lines. The users' text is escaped, so that it stays inside the text area.
		String data2 = "<html><body><textarea cols=\"55\" rows=\"20\">TITLE: " + StringTool.sanitize(cont.getName()) + "\nINFO: " + StringTool.sanitize(cont.getDescription()) + "\n=========\nREPLIES\n---------\n";
		for (int counter = 0; counter < notices.size(); counter ++)
		{
			data2 = data2 + StringTool.sanitize(notices.getContent(counter).getName()) + "\n" + 
			StringTool.sanitize(notices.getContent(counter).getDescription()) + "\n---------\n";
		}
		data2 = data2 + "</textarea></body></html>";
		
		getApplication().getServices().getUserStorageService().addFile(data2, userdir, filename2);
	}
	
	public ContentTopic getSubjectTopic(int topicid) throws Exception
	{
		return getApplication().getServices().getContentManagementService().getTopic(topicid);
	}
	
	public WebContent getTopicNotice(int topicid, int noticeid) throws Exception
	{
		return getApplication().getServices().getContentManagementService().getContentItem(topicid, noticeid);
	}

	public void deleteTopicNotice(String sender, int topicid, int noticeid) throws Exception
	{	
		// get replies
		WebContentList replies = getRepliesToNotice(topicid, noticeid);

		// The replies were gathered through the notice's links before any deletion; they are
		// removed one by one, and the notice is removed last.
		for (int i = 0; i < replies.size(); i ++)
		{
			getApplication().getServices().getContentManagementService().deleteContentItem(topicid, replies.getContent(i).getId());
		}
		
		// delete notice
		getApplication().getServices().getContentManagementService().deleteContentItem(topicid, noticeid);
	}

	public synchronized void addReply(User u, int topicid, int noticeid, WebContent reply) throws Exception
	{
		// The reply is stored first so that its new id can be linked to the notice; the method
		// lock keeps concurrent calls on this instance from interleaving these two steps.
		int newid = getApplication().getServices().getContentManagementService().put(topicid, reply);
		getApplication().getServices().getContentManagementService().link(topicid, newid, noticeid);
	}
	
}
