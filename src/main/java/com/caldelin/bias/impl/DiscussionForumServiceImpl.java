package com.caldelin.bias.impl;

import bias.app.contman.ContentKey;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.discussforum.DiscussionForumService;

/**
 * DiscussionForumServiceImpl is a BIAS implementation of DiscussionForumService.
 * It extends ContentManagementServiceImpl and adds support for replies by 
 * utilizing the content key (so that no database change is necessary).
 * A reply to a notice N is stored as separate notice with the "_uid" key part
 * set to the system time and the "_parent" key part set to N's _uid (N's id when N is a
 * top-level item without one).
 */
public class DiscussionForumServiceImpl extends ContentManagementServiceImpl
	implements DiscussionForumService {

	/**
	 * Automatically generated version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public DiscussionForumServiceImpl() {
		super();
	}
	
	/**
	 * Add a reply to a given child of a topic/forum
	 * @param topicid The id of the forum containing the child to reply too
	 * @param noticeid The id of the child to reply too ie. the parent of this reply
	 * @param reply The reply object to add. This must already contain the 
	 * attributes associated with the reply. The parent attribute is added by this 
	 * method and a simple numeric _uid attribute is added by this method
	 * @return The id of the newly added reply 
	 * @throws Exception If a security violation occurs, if the topic doesnt exist,
	 * if the parent does not exist or if an error occurs during database add 
	 */
	@Override
	public int addReply(int topicid,int noticeid,WebContent reply,byte data[]) throws Exception {
		// Fetched first, so a missing parent fails before anything is written.
		WebContent _parent = super.getContentItem(topicid,noticeid);
		// Links to the parent's _uid key part; only a top-level item is linked by its id.
		reply.getKey().addPart("_parent",getUid(_parent));
		// The _uid is the current time in milliseconds as a decimal string. getReplies matches on
		// it, so two replies can be told apart only if they are made in different milliseconds.
		reply.getKey().addPart("_uid", "" +System.currentTimeMillis());
		int result = super.put(topicid,reply);
		// Data is stored under the new id after the reply exists. If this call fails, the reply
		// stays without data.
		super.addData(topicid,result,data);
		return result;
	}
	
	/**
	 * Delete a reply for a topic/forum
	 * @param topicid The id of the forum containing the reply child
	 * @param noticeid The id of the parent containing the reply
	 * @param replyid The if of the reply to delete
	 * @throws Exception if a security violation occurs, if the reply doesnt exist
	 * or if an error occurs during database delete
	 */
	@Override
	public void deleteReply(int topicid,int noticeid,int replyid) throws Exception {
		// noticeid is not used. The reply is removed by id alone, and replies made to it are left
		// in place.
		super.deleteContentItem(topicid, replyid);
	}
	
	/**
	 * Get the replies associated with a given notice. Note this is a shallow,
	 * method returning just the replies for the given notice. It doesnt expand
	 * replies replies (ie. no replies to replies) 
	 * @param topicid The id of the topic/forum containing the reply/notice 
	 * @param parent The parent notice to get replies for
	 * @return A list of all replies
	 * @throws Exception If a security violation occurs, if the topic/notice 
	 * doesnt exist or if an error occurs during database retrieve
	 */
	@Override
	public WebContentList getReplies(int topicid,WebContent parent) throws Exception {
		ContentKey key = new ContentKey();
		// Matches only direct children through their _parent part; replies to replies are not
		// followed.
		key.addPart("_parent", getUid(parent));
		return super.search(topicid,key,-1);
	}
	
	/**
	 * The value replies to the given item carry as "_parent": its _uid, or for a top-level item,
	 * which has none, its id.
	 */
	private String getUid(WebContent parent) {
		String uid = parent.getKey().getPart("_uid");
		return uid != null ? uid : "" + parent.getId();
	}
	

	
}
