package com.caldelin.bias.impl;

/**
 * Contains SQL clauses, sequence names and database alias names used by the framework implementations.
 */
public class SQL
{
    // database alias names
	
    /** Alias name for the application logging database */
    public static String DBALIAS_LOGSERVICE = "logservice";
    /** Alias name for the user logons database */
    public static String DBALIAS_LOGONSERVICE = "logonservice";
    /** Alias name for the BIAS content database */
    public static String DBALIAS_CONTENT = "messages";
    /** Alias name for the document search database */
    public static String DBALIAS_DOCSEARCH = "docsearch";
    
    /* User handling */
    
	/** Clause to validate user and password. */
	public static String SQL_VALIDATE_USER = "SELECT user_id FROM users WHERE realm = ? AND user_name = ? AND userpassword = ?";
	/** Clause to get user id based on attribute. */
	public static String SQL_GET_USER_FROM_PROFILE = "SELECT user_id FROM userattrib WHERE attribname = ? AND attribvalue = ?";

	//assign an entry to a group with no permissions
	public static String SQL_ASSIGNRESOURCETOGROUP 	= "INSERT INTO resource_groups (res_id, group_id, readable, writeable) VALUES (?, ?, 0, 0)";
	//updating read/write permissions for a group
	public static String SQL_UPDATE_READ_PERMISSION = "UPDATE resource_groups SET readable = ? WHERE res_id = ? AND group_id = ?";
	/**
	 * Like the read update above, this changes no row unless SQL_ASSIGNRESOURCETOGROUP already
	 * inserted the resource and group pair. A missing pair is not an error; the update simply
	 * reports zero rows. So the assignment must come first, and it starts with readable and
	 * writeable both 0.
	 */
	public static String SQL_UPDATE_WRITE_PERMISSION = "UPDATE resource_groups SET writeable = ? WHERE res_id = ? AND group_id = ?";
	//checking read/write permissions of a user for a resource
	public static String SQL_RES_USER_ACCESS = "SELECT SUM(rg.readable) AS readable, SUM(rg.writeable) AS writeable FROM resource_groups rg, user_groups ug WHERE ug.user_id = ? AND rg.group_id = ug.group_id AND rg.res_id = ?";
	/**
	 * Counts at most the rows for one resource and group pair. A result above zero means the group
	 * may read. Only the value 1 counts, so any other nonzero flag reads as no access. This checks
	 * one group only. SQL_RES_USER_ACCESS above instead sums the flags over all of a user's
	 * groups: with flags 1, 0 and 1 the sum is 2. For a user in no assigned group that sum is
	 * NULL, not 0.
	 */
	public static String SQL_GROUP_READ_PERMISSION = "SELECT COUNT(res_id) FROM resource_groups WHERE res_id = ? AND group_id = ? AND readable = 1";
	/**
	 * The write flag is kept apart from the read flag. A group can be writeable while readable is
	 * 0, and this count does not look at readable.
	 */
	public static String SQL_GROUP_WRITE_PERMISSION = "SELECT COUNT(res_id) FROM resource_groups WHERE res_id = ? AND group_id = ? AND writeable = 1";
	//getting all read/write resources for a group
	public static String SQL_GETRESOURCES_FORGROUP_READ = "SELECT r.res_id, r.res_name, r.res_desc FROM resource_groups gr, resources r WHERE gr.group_id = ? AND gr.res_id = r.res_id AND gr.readable = ?";
	/**
	 * The flag is bound as a parameter. Binding 1 lists the resources the group may write; binding
	 * 0 lists resources assigned to the group without write access. A resource never assigned to
	 * the group has no resource_groups row, so it appears in neither list.
	 */
	public static String SQL_GETRESOURCES_FORGROUP_WRITE = "SELECT r.res_id, r.res_name, r.res_desc FROM resource_groups gr, resources r WHERE gr.group_id = ? AND gr.res_id = r.res_id AND gr.writeable = ?";
	//getting all read/write groups for a resource
	public static String SQL_GETGROUPS_FORRESOURCE_READ = "SELECT g.group_id, g.group_name, g.group_desc FROM groups g, resource_groups gr WHERE gr.res_id = ? AND g.group_id = gr.group_id AND gr.readable = ?";
	/**
	 * Bound the same way as the read variant: 1 for groups that may write the resource, 0 for
	 * assigned groups that may not. setUgroups replaces this statement and the read one, keeping
	 * resource_groups and changing only the groups table to ugroups.
	 */
	public static String SQL_GETGROUPS_FORRESOURCE_WRITE = "SELECT g.group_id, g.group_name, g.group_desc FROM groups g, resource_groups gr WHERE gr.res_id = ? AND g.group_id = gr.group_id AND gr.writeable = ?";
	
	/** Sequence to generate group IDs. */
	public static final String SEQUENCE_GROUP = "gen_group_id";
	/** Sequence to generate user IDs. */
	public static final String SEQUENCE_USER = "gen_user_id";
	/** Sequence to generate resource IDs. */
	public static final String SEQUENCE_RESOURCE = "gen_res_id";

	/** Clause to get the user info (without password) based on user id and realm. */
	public static String SQL_GETUSER = "SELECT user_name, userstart, userend FROM users WHERE user_id = ? AND realm = ?";
	/** Clause to get the user id, name and registration info based on realm. */
	public static String SQL_GETUSERS = "SELECT user_id, user_name, userstart, userend FROM users WHERE realm = ? ORDER BY user_name";
	/** Clause to get the user info and attributes as one merged row, based on realm. */
	public static String SQL_GETUSERS_AND_ATTRIBS = "SELECT u.user_id, u.user_name, u.userstart, u.userend, a.attribname, a.attribvalue FROM users u, userattrib a WHERE realm = ? AND u.user_id = a.user_id ORDER BY user_name";
	/** Clause to get user id based on realm and name. */
	public static String SQL_GETUSERID = "SELECT user_id FROM users WHERE realm=? AND user_name=?";
	/** Clause to add an user. */
	public static String SQL_ADDUSER = "INSERT INTO users (user_id, user_name, userpassword, userstart, realm) VALUES (?, ?, ?, ?, ?)";
	/** Clause to get the user profile. */
	public static String SQL_GETPROFILE = "SELECT attribname, attribvalue FROM userattrib WHERE user_id = ?";
	/** Clause to update the user name and start date. */
	public static String SQL_UPDATEUSER = "UPDATE users SET user_name = ?, userstart = ? WHERE user_id = ? AND realm = ?";
	/** Clause to delete a user profile. */
	public static String SQL_DELETEPROFILE = "DELETE FROM userattrib WHERE user_id = ?";
	/** Clause to add an attribute to a user profile. */
	public static String SQL_ADDPROFILE = "INSERT INTO userattrib (user_id, attribname, attribvalue) VALUES (?, ?, ?)";
	/** Clause to delete a user. */
	public static String SQL_DELETEUSER = "DELETE FROM users WHERE user_id = ?";
	
	/** Clause to get a group info based on the group id and realm. */
	public static String SQL_GETGROUP = "SELECT group_name, group_desc FROM groups WHERE group_id = ? AND realm = ?";
	/** Clause to get a group ID list based on the realm. */
	public static String SQL_GETGROUPS = "SELECT group_id, group_name, group_desc FROM groups WHERE realm = ? ORDER BY group_name";
	/** Clause to get a the group ID based on the group name and realm. */
	public static String SQL_GETGROUPID = "SELECT group_id FROM groups WHERE realm=? AND group_name=?";
	/** Clause to add a group. */
	public static String SQL_ADDGROUP 	= "INSERT INTO groups (group_id, group_name, group_desc, realm) VALUES (?, ?, ?, ?)";
	/** Clause to update a group. */
	public static String SQL_UPDATEGROUP = "UPDATE groups SET group_name = ?, group_desc = ? WHERE group_id = ?";
	/** Clause to delete a group. */
	public static String SQL_DELETEGROUP = "DELETE FROM groups WHERE group_id = ?";
	
	/** Clause to delete members of a group. */
	public static String SQL_DELETEUSERGROUP_GROUP = "DELETE FROM user_groups WHERE group_id = ?";
	/** Clause to delete all groups of a user. */
	public static String SQL_DELETEUSERGROUP_USER = "DELETE FROM user_groups WHERE user_id = ?";
	/** Clause to delete all resource assignments of a group. */
	public static String SQL_DELETERESOURCEGROUP_GROUP = "DELETE FROM resource_groups WHERE group_id = ?";
	
	/** Clause to delete all activities of an user. */
	public static String SQL_DELETEUSERACTIVITY = "DELETE FROM user_activity WHERE user_id = ?";
	
	/** Clause to add a resource. */
	public static String SQL_ADDRESOURCE = "INSERT INTO resources (res_id, res_name, res_desc, realm) VALUES (?, ?, ?, ?)";
	/** Clause to get the resource ID based on name and realm. */
	public static String SQL_GETRESOURCEID = "SELECT res_id, res_desc FROM resources WHERE res_name = ? AND realm = ?";
	/** Clause to get resource info based on the resource id and realm. */
	public static String SQL_GETRESOURCE = "SELECT res_name, res_desc FROM resources WHERE res_id = ? AND realm = ?";
	/** Clause to get a resource ID list based on the realm. */
	public static String SQL_GETRESOURCES = "SELECT res_id, res_name, res_desc FROM resources WHERE realm = ?";
	/** Clause to delete a resource. */
	public static String SQL_REMOVERESOURCE = "DELETE FROM resources WHERE res_id = ?";
	/** Clause to delete the group associated to a resource. */
	public static String SQL_REMOVERESOURCEGROUP = "DELETE FROM resource_groups WHERE res_id = ?";
	/** Clause to update a resource. */
	public static String SQL_UPDATERESOURCE = "UPDATE resources SET res_name = ?, res_desc = ? WHERE res_id = ?";

	
	/** Clause to get the list of groups an user is a member of. */
	public static String SQL_GETUSERGROUPS = "SELECT g.group_id, g.group_name, g.group_desc FROM groups g, user_groups ug WHERE ug.user_id = ? AND g.group_id = ug.group_id";
	/** Clause to get the list of users that are members of a group. */
	public static String SQL_GETGROUPUSERS = "SELECT u.user_id, u.user_name, u.userstart, u.userend FROM users u, user_groups ug WHERE ug.group_id = ? AND u.user_id = ug.user_id";
	/** Clause to get the list of users that are members of a group, along with their attributes, one merged row. */
	public static String SQL_GETGROUPUSERS_AND_ATTRIBS = "SELECT u.user_id, u.user_name, u.userstart, u.userend, a.attribname, a.attribvalue FROM users u, user_groups ug, userattrib a WHERE ug.group_id = ? AND u.user_id = ug.user_id AND u.user_id = a.user_id ORDER BY u.user_id";
	/** Clause to assign an user to a group. */
	public static String SQL_ASSIGNUSERTOGROUP = "INSERT INTO user_groups (user_id, group_id) VALUES (?, ?)";
	/** Clause to remove an user from a group. */
	public static String SQL_REMOVEUSERFROMGROUP = "DELETE FROM user_groups WHERE user_id = ? AND group_id = ?";
	/** Clause to remove users from a group. */
	public static String SQL_REMOVEUSERSFROMGROUP = "DELETE FROM user_groups WHERE group_id = ?";
	
	/** Clause to get an user's password.  */
	public static String SQL_GETPASSWORD = "SELECT userpassword FROM users WHERE user_name = ? AND realm = ?";
	/** Clause to update the password of an user based on the old one. */
	public static String SQL_UPDATE_PASSWORD = "UPDATE users SET userpassword = ? WHERE realm = ? AND user_name = ? AND userpassword = ?";

	/** Clause to log error events. */
	public static String ERROR_EVENT 	= "INSERT INTO applog (app_name, logtime, user_name, category, info, lv, extra_info) VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	/** Clause to add personal messages (incl. alerts) */
	public static String SQL_ADDPERSONALMESSAGE = "INSERT INTO personalmessages (messid, appname, username, senderid, messheader, messbody, messtime) VALUES (?, ?, ?, ?, ?, ?, ?)";
	/** Clause to get personal messages */
	public static String SQL_GET_PERSONALMESSAGES = "SELECT messid, messtime, messheader, senderid, messbody, status FROM personalmessages WHERE username = ? AND appname = ? AND messtime >= ?";
	/** Clause to delete a personal message */
	public static String SQL_DELETE_PERSONALMESSAGE = "DELETE FROM personalmessages WHERE messid = ? AND appname = ? AND username = ?";
	/** Sequence used to generate personal message IDs. */
	public static String GEN_PERSONALMESSID = "gen_personalmessid";
	/** Clause to log application log events. */
	public static String LOG_EVENT = "INSERT INTO applog (app_name, logtime, user_name, category, info, lv) VALUES (?, ?, ?, ?, ?, ?)";
	/** Clause to remove log events for a given application. */
	public static String REMOVE_APP = "DELETE FROM applog WHERE app_name = ? AND user_name <> ''";

	/** Clause to retrieve the list of registered applications. */
	public static String SQL_GETAPPLICATIONS = "SELECT app_name, app_desc, app_url, app_ison FROM applications";
	/** Clause to retrieve all application attributes (name, description, URL and on/off state). */
	public static String SQL_GETAPPLICATION = "SELECT app_name, app_desc, app_url, app_ison FROM applications WHERE app_name = ?";
	/** Clause to insert a new application. */
	public static String SQL_INSERTAPPLICATION = "INSERT INTO applications (app_name, app_desc, app_url) VALUES (?, ?, ?)";
	/** Clause to update the application description, URL and on/off state. */
	public static String SQL_UPDATEAPPLICATION = "UPDATE applications SET app_desc = ?, app_url = ?, app_ison = ? WHERE app_name = ?";
	
	/** Statement to insert a resource. */
	public static String INSERT_RESOURCE = "INSERT INTO resources (res_id, res_name, res_desc, realm) VALUES (?, ?, ?, ?)";
	/** Statement to insert a group. */
	public static String INSERT_GROUP = "INSERT INTO groups (group_id, group_name, group_desc, realm) VALUES (?, ?, ?, ?)";
	/** Statement to insert user. */
	public static String INSERT_USER = "INSERT INTO users (user_id, user_name, userpassword, userstart, realm) VALUES (?, ?, ?, ?, ?)";
	/** Clause to assign an user to group. */
	public static String INSERT_USERGROUP = "INSERT INTO user_groups (user_id, group_id) VALUES (?, ?)";
	/** Clause to add the email attribute of an user. */
	public static String INSERT_USERATTRIB = "INSERT INTO userattrib (user_id, attribname, attribvalue) VALUES (?, 'email', ?)";
	/** Statement to delete all user attributes of a realm. */
	public static String DELETE_USERATTRIB = "DELETE FROM userattrib WHERE user_id IN (SELECT user_id FROM users WHERE realm = ?)";
	/** Statement to delete all user activities of a realm. */
	public static String DELETE_USERACTIVITY = "DELETE FROM user_activity WHERE user_id IN (SELECT user_id FROM users WHERE realm = ?)";
	/** Statement to delete all users-groups of a realm. */
	public static String DELETE_USERGROUP = "DELETE FROM user_groups WHERE user_id IN (SELECT user_id FROM users WHERE realm = ?)";
	/** Statement to delete all resources-groups of a realm. */
	public static String DELETE_RESOURCEGROUP = "DELETE FROM resource_groups WHERE res_id IN (SELECT res_id FROM resources WHERE realm = ?)";
	/** Statement to delete all groups of a realm. */
	public static String DELETE_GROUP_GROUPID = "DELETE FROM groups WHERE group_id IN (SELECT group_id FROM groups WHERE realm = ?)";
	/** Statement to delete all users of a realm. */
	public static String DELETE_USER = "DELETE FROM users WHERE realm = ?";
	/** Statement to delete all groups of a realm. */
	public static String DELETE_GROUP = "DELETE FROM groups WHERE realm = ?";
	/** Statement to delete all resources of a realm. */
	public static String DELETE_RESOURCE = "DELETE FROM resources WHERE realm = ?";
	/** Statement to delete an application. */
	public static String DELETE_APPLICATION = "DELETE FROM applications WHERE app_name = ?";
	
	//Statements for messages and topics
	
	/** Sequence to generate topic message IDs. */     
	public static String SEQUENCE_TOPICMESSAGE = "gen_topicmessid";
	/** Sequence to generate topic IDs. */     
	public static String SEQUENCE_TOPIC = "gen_topicid";
	
	/** Statement to create a topic. */     
	public static String SQL_ADDTOPIC = "INSERT INTO topics (topicid, appname, topicname, topicdesc, topictype, topicattrib) VALUES (?, ?, ?, ?, ?, ?)";
	/** Statement to delete topic's entry attribute. */     
	public static String SQL_DELETE_TOPICMESSATTRIB_INTOPIC = "DELETE FROM topicmessages_attrib WHERE messid IN (SELECT messid FROM topicmessages WHERE topicid = ?)";
	/** Statement to delete all messages of a topic. */     
	public static String SQL_DELETE_TOPICMESS_INTOPIC = "DELETE FROM topicmessages WHERE topicid = ?";
	/** Statement to delete a topic. */     
	public static String SQL_DELETE_TOPIC = "DELETE FROM topics WHERE topicid = ?";
	/** Statement to update a topic. */
	public static String SQL_UPDATETOPIC = "UPDATE topics SET topicname = ?, topicdesc = ?, topicattrib = ?, topictype = ? WHERE topicid = ? AND appname = ?";
	/** Statement to query the topic by name. */
	public static String SQL_GETTOPICID_BYNAME = "SELECT topicid FROM topics WHERE appname = ? AND topicname = ?"; 
	/** Statement to query the topics by type. */
	public static String SQL_GETTOPICS_BYTYPE = "SELECT topicid FROM topics WHERE appname = ? AND topictype = ?";
	
	/** Statement to change the topic type. */
	public static String SQL_CHANGETOPICTYPE = "UPDATE topics SET topictype = ? WHERE topicid = ? AND appname = ?";
	/** Statement to get message IDs. */
	public static String SQL_GET_NOTICEIDS = "SELECT messid FROM topicmessages WHERE topicid = ?"; 
	/** Statement to add a topic message. */
	public static String SQL_ADD_TOPICMESSAGE = "INSERT INTO topicmessages (messid, topicid, senderid, messtime, messheader, messbody) VALUES (?, ?, ?, ?, ?, ?)";
	/** Statement to delete a topic message. */
	public static String SQL_DELETE_TOPICMESSAGE = "DELETE FROM topicmessages WHERE messid = ? AND topicid = ?";
	/** Statement to delete the attributes of a topic message. */
	public static String SQL_DELETE_TOPICMESSAGE_ATTRIB = "DELETE FROM topicmessages_attrib WHERE messid = ?";
	/** Statement to update a topic message. */
	public static String SQL_UPDATE_TOPICMESSAGE = "UPDATE topicmessages SET senderid = ?, messtime = ?, messheader = ?, messbody = ? WHERE messid = ? AND topicid = ?";
	/** Statement to add topic message properties. */
	public static String SQL_ADD_TOPICMESSAGE_PROP = "INSERT INTO topicmessages_attrib (messid, attrib_name, attrib_value) VALUES (?, ?, ?)";
	/** Statement to get a topic message's extra data. */
	public static String SQL_GET_EXTRA_DATA = "SELECT messextra FROM topicmessages WHERE messid = ?"; 
	/** Statement to set the messageextra extra data in a topic message. */
	public static String SQL_UPDATE_EXTRA_DATA = "UPDATE topicmessages SET messextra = ? WHERE messid = ?"; 
	
	/** Clause to get all topics for a given application */
	public static String SQL_GETTOPICS = "SELECT topicid, topicname, topicdesc, topicattrib, topictype FROM topics WHERE appname = ?";
	/** Clause to get all topic IDs, sorted by topic id, for all application */
	public static String SQL_GETALLTOPICS = "SELECT topicid, topicname, topicdesc, topicattrib, topictype, appname FROM topics ORDER BY topicid";
	/** Clause to get all topics for a given application and type */
	public static String SQL_GETTOPICS_BY_TYPE = "SELECT topicid, topicname, topicdesc, topicattrib FROM topics WHERE appname = ? AND topictype = ?";
	/** Clause to get the topic listed by ID. */     
	public static String SQL_GETTOPIC = "SELECT topicid, topicname, topicdesc, topicattrib, topictype FROM topics WHERE appname = ? AND topicid = ?";
	/** Clause to get all topic messages of a given topic. */ 
	public static String SQL_GET_TOPICMESSAGES_BYID = "SELECT tm.messid, tm.messtime, tm.messheader, tm.senderid, tm.messbody FROM topicmessages tm, topics t WHERE tm.topicid = t.topicid AND t.appname = ? AND t.topicid = ? AND tm.messtime >= ? AND tm.messtime < ?";
	/** Statement to get a topic message. */  
	public static String SQL_GET_TOPICMESSAGE = "SELECT topicmessages.messid, topicmessages.messtime, topicmessages.messheader, topicmessages.senderid, topicmessages.messbody FROM topicmessages WHERE topicmessages.messid = ?";
	/** Statement to get a topic message based on its header */
	public static String SQL_GET_TOPICMESSAGE_BYHEADER = "SELECT topicmessages.messid, topicmessages.messtime, topicmessages.messheader, topicmessages.senderid, topicmessages.messbody FROM topicmessages WHERE topicmessages.topicid = ? AND topicmessages.messheader = ?";	
	/** Statement to get the topic message key (property names). */  
	public static String SQL_GET_TOPICMESSAGEKEY = "SELECT attrib_name, attrib_value FROM topicmessages_attrib WHERE messid = ?";
	/** Statement to get all topic messages. */  
	public static String SQL_GET_ALL_TOPICMESSAGES = "SELECT topicmessages.messid, topicmessages.topicid, topicmessages.messtime, topicmessages.messheader, topicmessages.senderid, topicmessages.messbody FROM topicmessages";
	/** Statement to get all topic message properties. */  
	public static String SQL_GET_ALL_TOPICMESSAGE_PROP = "SELECT messid, attrib_name, attrib_value FROM topicmessages_attrib ORDER BY messid";
	/** Statement to get all linked content IDs for a given property name and value. */  
	public static String SQL_GET_LINKED_CONTENT_IDS = "SELECT messid FROM topicmessages_attrib WHERE attrib_name = ? AND attrib_value = ?";

	/** Statement wildcard. */
	public static String WILDCARD = "%";
	/** Statement to get all dictionary entries of a topic. */  
	public static String SQL_GET_ALL_DIC_ENTRIES = "SELECT messheader FROM topicmessages WHERE topicid = ? ORDER BY messheader";
	/** Statement to get the dictionary entries of a topic matching a pattern. */  
	public static String SQL_GET_STARTING_WITH = "SELECT messheader FROM topicmessages WHERE topicid = ? AND messheader LIKE ? ORDER BY messheader";
	/** Statement to insert a word in the search engine database. */
	public static String SQL_INSERT_WORD = "INSERT INTO words (word, doc_id) VALUES (?, ?)";
	/** Statement to insert a document in the search engine database. */
	public static String SQL_INSERT_DOCUMENT = "INSERT INTO documents (doc_id, topic_id, doc_indextime) VALUES (?, ?, ?)";
	/** Statement to get the list of documents containing a word. */  
	public static String SQL_GET_DOC_FROM_WORD = "SELECT DISTINCT w.doc_id FROM words w, documents d WHERE w.word = ? AND w.doc_id = d.doc_id AND d.topic_id = ?";
	/** Statement to delete all the words associated with the document. */  
	public static String SQL_DELETE_DOC_WORDS = "DELETE FROM words WHERE doc_id = ?";
	/** Statement to delete the document. */  
	public static String SQL_DELETE_DOC = "DELETE FROM documents WHERE doc_id = ? AND topic_id = ?";
	
	//events
	/** Clause to get all events for the given topic. */
	public static String SQL_GET_EVENTS = "SELECT topicmessages.messid, topicmessages.messtime, topicmessages.messheader, topicmessages.senderid, topicmessages.messbody FROM topics, topicmessages WHERE topicmessages.topicid = topics.topicid AND topics.appname = ? AND topics.topicid = ? ORDER BY topicmessages.messtime";
	/** Statement to get an event. */
	public static String SQL_GET_EVENT = "SELECT tm.messtime, tm.messheader, tm.senderid, tm.messbody, tm.topicid FROM topicmessages tm, topics t WHERE t.topictype = ? AND t.topicid = tm.topicid AND tm.messid = ?";
	//lists
	/** Clause to get all topic IDs with the given type, for a given application */
	public static String SQL_GETLISTS = "SELECT topicid, topicname, topicdesc FROM topics WHERE appname = ? AND topictype = ?";
	/** Clause to get a list by the list name. */
	public static String SQL_GETLIST = "SELECT topicid, topicdesc FROM topics WHERE appname = ? AND topicname = ? AND topictype = ?";
	
	//products
	/** Statement to get a product count from the content DB. */
	public static String SQL_COUNT_PRODUCTS = "SELECT count(contid) FROM topicmessages WHERE appname = ? AND topicid = ?";
	/** Statement to add a product in the database. */
	public static String SQL_ADD_PRODUCT = "SELECT productid FROM add_product(?, ?, ?, ?)";
	/** Statement to add product attributes. */
	public static String SQL_APP_PRODUCT_ATTRIB = "INSERT INTO productattrib (productid, product_attr, product_value) VALUES (?, ?, ?)";
	/** Statement to obtain products matching attribs. */
	public static String SQL_GET_PRODUCT_MATCHING = "SELECT p.productid, p.appproductid FROM products p, productattrib a WHERE p.productid = a.productid AND p.appname = ? AND a.product_attr = ? AND a.product_value = ?";
	/** Statement to retrieve the products for this application. */
	public static String SQL_GET_PRODUCTS = "SELECT productid, appproductid FROM products WHERE appname = ?";
	/** Statement to retrieve a products. */
	public static String SQL_GET_PRODUCT = "SELECT appproductid, productname, productprice FROM products WHERE productid = ?";
	/** Statement to delete a product. */
	public static String SQL_DELETE_PRODUCT = "DELETE FROM products WHERE productid = ?";
	/** Statement to retrieve a products attributes */
	public static String SQL_GET_PRODUCT_ATTRIB = "SELECT product_attr, product_value FROM productattrib WHERE productid = ?";
	/** Statement to delete a product attribute */
	public static String SQL_DEL_PRODUCT_ATTRIB = "DELETE FROM productattrib WHERE productid = ? AND product_attr = ?";
	/** Statement to update a product. */
	public static String SQL_UPDATE_PRODUCT = "UPDATE products SET appproductid = ?, productname = ?, productprice = ? WHERE productid = ?";
	
	/** Statement to get the time the user has been registered. */
	public final static String SQL_USER_ISACTIVE = "SELECT userstart, userend FROM users WHERE realm = ? AND user_id = ?";
	/** Clause to put the registration start and end date for an user. */
	public final static String SQL_USER_REGISTER = "UPDATE users SET userstart = ?, userend = ? WHERE realm = ? AND user_id = ?";
	/** Clause to remove the registration end date for an user. */
	public final static String SQL_USER_ACTIVATE = "UPDATE users SET userend = -1 WHERE realm = ? AND user_id = ?";
	/** Clause to set the end date for an user. */
	public final static String SQL_USER_DEACTIVATE = "UPDATE users SET userend = ? WHERE realm = ? AND user_id = ?";
	
	/** Statement to get open election IDs */
	public static String SQL_GET_OPEN_ELECTIONS = "SELECT electionid FROM elections WHERE appname=? AND timeopen < ? AND timeclose > ?";
	/** Statement to get the election info */
	public static String SQL_GET_ELECTION = "SELECT title, timeopen, timeclose FROM elections WHERE appname=? AND electionname=?";
	/** Sequence of the election ids */
	public static String SEQUENCE_ELECTION = "gen_election_id";
	/** Statement to add an election */
	public static String SQL_ADD_ELECTION = "INSERT INTO elections (electionid, appname, electionname, title, timeopen, timeclose) VALUES (?, ?, ?, ?, ?, ?)";
	/** Statement to add a candidate to an election */
	public static String SQL_ADD_ELECTION_CANDIDATE = "INSERT INTO election_candidates (electionid, candname, canddesc) VALUES (?, ?, ?)";
	/** Statement to get the candidates of an election with their votes */
	public static String SQL_GET_ELECTION_CANDIDATES = "SELECT c.candname, c.canddesc, COUNT(v.voter) FROM election_candidates c LEFT JOIN election_votes v ON v.electionid = c.electionid AND v.candname = c.candname WHERE c.electionid = ? GROUP BY c.candname, c.canddesc";
	/** Statements to delete an election, its candidates and its votes */
	public static String SQL_DELETE_ELECTION = "DELETE FROM elections WHERE electionid = ? AND appname = ?";
	public static String SQL_DELETE_ELECTION_CANDIDATES = "DELETE FROM election_candidates WHERE electionid = ?";
	public static String SQL_DELETE_ELECTION_VOTES = "DELETE FROM election_votes WHERE electionid = ?";
	/** Statement to find an open election by id */
	public static String SQL_GET_OPEN_ELECTION = "SELECT electionid FROM elections WHERE electionid = ? AND appname = ? AND timeopen < ? AND timeclose > ?";
	/** Statement to get the vote of a user in an election */
	public static String SQL_GET_VOTE = "SELECT candname FROM election_votes WHERE electionid = ? AND voter = ?";
	/** Statement to add a vote */
	public static String SQL_ADD_VOTE = "INSERT INTO election_votes (electionid, voter, candname) VALUES (?, ?, ?)";
	/** Statement to count the open elections a user has not voted in */
	public static String SQL_COUNT_ELECTIONS_TO_VOTE = "SELECT COUNT(e.electionid) FROM elections e WHERE e.appname = ? AND e.timeopen < ? AND e.timeclose > ? AND NOT EXISTS (SELECT v.electionid FROM election_votes v WHERE v.electionid = e.electionid AND v.voter = ?)";

	/**
	 * Switches every statement that names the groups table to the ugroups table instead. The
	 * fields are static and not final, so this rewrites them for every user of this class from
	 * then on, and there is no call that switches back. Calling it more than once is harmless
	 * because each call assigns the same strings. It must run before any code reads these fields:
	 * a caller that copied a string into its own field or prepared statement earlier keeps the
	 * groups version. Nothing here is synchronized or volatile, so threads already running may
	 * still see the old strings; the simplest order is to call it once at startup. Only the groups
	 * table is renamed. The user_groups and resource_groups link tables keep their names in every
	 * statement. Any new statement that reads or writes the groups table needs a matching ugroups
	 * assignment here, or it will keep using groups after the switch.
	 */
	public static void setUgroups()
	{
		// Only the groups table name changes here. The resource_groups join and the readable
		// parameter stay as in the field's first value, so callers bind the same two parameters in
		// the same order.
		SQL_GETGROUPS_FORRESOURCE_READ = "SELECT g.group_id, g.group_name, g.group_desc FROM ugroups g, resource_groups gr WHERE gr.res_id = ? AND g.group_id = gr.group_id AND gr.readable = ?";
		// Must stay parallel to the read variant above: the same columns in the same order,
		// differing only in the flag column.
		SQL_GETGROUPS_FORRESOURCE_WRITE = "SELECT g.group_id, g.group_name, g.group_desc FROM ugroups g, resource_groups gr WHERE gr.res_id = ? AND g.group_id = gr.group_id AND gr.writeable = ?";

		/** Clause to get a group info based on the group id and realm. */
		SQL_GETGROUP = "SELECT group_name, group_desc FROM ugroups WHERE group_id = ? AND realm = ?";
		/** Clause to get a group ID list based on the realm. */
		SQL_GETGROUPS = "SELECT group_id, group_name, group_desc FROM ugroups WHERE realm = ? ORDER BY group_name";
		/** Clause to get a the group ID based on the group name and realm. */
		SQL_GETGROUPID = "SELECT group_id FROM ugroups WHERE realm=? AND group_name=?";
		/** Clause to add a group. */
		SQL_ADDGROUP 	= "INSERT INTO ugroups (group_id, group_name, group_desc, realm) VALUES (?, ?, ?, ?)";
		/** Clause to update a group. */
		SQL_UPDATEGROUP = "UPDATE ugroups SET group_name = ?, group_desc = ? WHERE group_id = ?";
		/** Clause to delete a group. */
		SQL_DELETEGROUP = "DELETE FROM ugroups WHERE group_id = ?";
		
		/** Clause to get the list of groups an user is a member of. */
		SQL_GETUSERGROUPS = "SELECT g.group_id, g.group_name, g.group_desc FROM ugroups g, user_groups ug WHERE ug.user_id = ? AND g.group_id = ug.group_id";

		/** Statement to insert a group. */
		INSERT_GROUP = "INSERT INTO ugroups (group_id, group_name, group_desc, realm) VALUES (?, ?, ?, ?)";

		// Selects the realm's group ids from ugroups itself, so it removes the same rows as
		// DELETE_GROUP below, after setUgroups has run.
		DELETE_GROUP_GROUPID = "DELETE FROM ugroups WHERE group_id IN (SELECT group_id FROM ugroups WHERE realm = ?)";
		// Removes only the group rows. Memberships and resource assignments are removed by
		// DELETE_USERGROUP and DELETE_RESOURCEGROUP. Those pick rows by the realm of the user or
		// resource, not by the group's realm.
		DELETE_GROUP = "DELETE FROM ugroups WHERE realm = ?";
	}
}
