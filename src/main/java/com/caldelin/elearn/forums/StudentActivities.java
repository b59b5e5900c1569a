/*
 * Holds a student's subject groups, each mapped to its own topic list. addSubject registers the
 * group in both the map and the group list and returns the empty list for the caller to fill;
 * getTopics(Group) returns null for a group that was never added.
 */
package com.caldelin.elearn.forums;

import bias.app.contman.ContentTopicList;
import bias.security.Group;
import bias.security.GroupList;

import java.util.HashMap;

public class StudentActivities
{
	private HashMap<Group, ContentTopicList> subjects = new HashMap<Group, ContentTopicList>();
	private GroupList groups = new GroupList();
	
	
	
	public ContentTopicList getTopics(String subjectname)
	{
		return getTopics(groups.get(subjectname));
	}
	
	public ContentTopicList getTopics(Group subject)
	{
		return subjects.get(subject);
	}
	
	public ContentTopicList addSubject(Group subject)
	{
		ContentTopicList result = new ContentTopicList();
		subjects.put(subject, result);
		groups.add(subject);
		
		return result;
	}
	
	public GroupList getSubjects()
	{
		return groups;
	}
}
