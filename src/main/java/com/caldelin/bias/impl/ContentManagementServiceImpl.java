/*
 * Stores topics and their content items through the BasicContentDB base. Result rows become
 * ContentTopic and WebContent objects, and each item's key parts are kept as name/value attribute
 * rows. Reserved part names (_size, _type, _filename, _owner, _linkto, _searchable) are stored
 * next to the user's parts and split out again on read. Full-text work goes to a
 * DocumentSearchServiceImpl built in init, so init must run before any indexing or word search.
 * put and update store the notice, then its search keys, and then optionally index it; link and
 * unlink reuse update.
 */
package com.caldelin.bias.impl;

import bias.app.ThrowBIASException;
import bias.app.contman.ContentKey;
import bias.app.contman.ContentManagementService;
import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.User;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * <p>Simple Content Management implementation</p>
 * <p>This class is used to keep track of downloadable content, relative meta-data
 * and provide a search criteria.
 * @see bias.app.contman.ContentManagementService
 */

public class ContentManagementServiceImpl extends BasicContentDB
implements ContentManagementService {
	
	private static final long serialVersionUID = -4452597282129199772L;

	/**
	 * Reserved attribute names share the key namespace with user parts; getKey moves _size, _type
	 * and _filename into WebContent fields, while _owner and _linkto stay as ordinary key parts.
	 */
	public static final String KEY_SIZE = "_size";
	public static final String KEY_TYPE = "_type";
	public static final String KEY_FILENAME = "_filename";
	public static final String KEY_OWNER = "_owner";
	public static final String KEY_SEARCHABLE = "_searchable";
	public static final String KEY_LINK_TO_ID = "_linkto";
	
	public ContentManagementServiceImpl() {
		super("cnt");
	}
	
	@Override
	public void init() throws Throwable {
		super.init();
		
		// The search service is built only here, so every delegating method below depends on init
		// having run.
		dss = new DocumentSearchServiceImpl(this);
		dss.setApplication(getApplication());
	}
	
	@Override
	public ContentTopicList getTopics() throws Exception {
		ContentTopicList result = new ContentTopicList();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			

			ps = conn.prepareStatement(SQL.SQL_GETTOPICS);
			ps.setString(1, getName());
			rs = ps.executeQuery();
			while(rs.next()) {
				ContentTopic topic = new ContentTopic();
				topic.setId(rs.getInt(1));
				topic.setName(rs.getString(2));
				topic.setDescription(rs.getString(3));

				// Column 4 holds the topic's profile part names as one comma-separated string. A
				// token equal to _searchable in any case sets the flag instead of becoming a part,
				// and every other name is added with itself as its value, so "_searchable,author"
				// gives a searchable topic with part author=author.
				String attrib = rs.getString(4);
				if (attrib != null) {
					StringTokenizer st = new StringTokenizer(attrib, ",");
					while(st.hasMoreTokens()) {
						String name = st.nextToken();
						if (name.equalsIgnoreCase(KEY_SEARCHABLE))
							topic.setTextSearchable(true);
						else
							topic.getProfile().addPart(name, name);
					}
				}

				topic.setType(rs.getString(5));
			
				result.add(topic);
			}
		
		} finally {
			super.release(conn, ps, rs);
		}
		return result;
	}

	@Override
	public ContentTopicList getTopics(String type) throws Exception {
		ContentTopicList result = new ContentTopicList();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = conn.prepareStatement(SQL.SQL_GETTOPICS_BY_TYPE);
			ps.setString(1, getName());
			ps.setString(2, type);
			rs = ps.executeQuery();
			while(rs.next()) {
				ContentTopic topic = new ContentTopic();
				topic.setId(rs.getInt(1));
				topic.setName(rs.getString(2));
				topic.setDescription(rs.getString(3));

				String attrib = rs.getString(4);
				if (attrib != null) {
					StringTokenizer st = new StringTokenizer(attrib, ",");
					while(st.hasMoreTokens()) {
						String name = st.nextToken();
						if (name.equalsIgnoreCase(KEY_SEARCHABLE))
							topic.setTextSearchable(true);
						else
							topic.getProfile().addPart(name, name);
					}
				}

				// The type comes from the argument rather than a column, since every row here was
				// selected by that type.
				topic.setType(type);

				result.add(topic);
			}

		} finally {
			super.release(conn, ps, rs);
		}
		return result;
	}




	@Override
	public int createTopic(ContentTopic topic) throws Exception {
		if (topic.getTextSearchable()) {
			// Only the part names (keySet) are persisted, so this name is what makes the flag
			// survive; getTopics turns it back into setTextSearchable(true) on read.
			topic.getProfile().addPart(KEY_SEARCHABLE, "true");
		}
		return (int) super._createTopic(topic.getName(), topic.getDescription(), topic.getProfile().keySet(), topic.getType());
	}
	
	@Override
	public void removeTopic(int topicid) throws Exception {
		if (getTopic(topicid) == null) {

		}
		// A failure while deleting the index is ignored, so the topic row is still removed.
		try {
			deleteIndex(topicid);
		} catch (Exception e) {}
		super._removeTopic(topicid);
	}
	
	@Override
	public void clear(int topicid) throws Exception {
		// Unlike removeTopic, an index failure here propagates and the notices are left in place.
		deleteIndex(topicid);
		super._deleteNotices(topicid);
	}

	@Override
	public void updateTopic(ContentTopic topic) throws Exception {
		// A topic loaded through getTopic never carries _searchable in its profile, so the part is
		// added back whenever the flag is set; turning the flag off drops the topic's index.
		if (topic.getTextSearchable()) 
			topic.getProfile().addPart(KEY_SEARCHABLE, "true");
		else
			deleteIndex(topic.getId());
		super._updateTopic(topic.getId(), topic.getName(), topic.getDescription(), topic.getProfile().keySet(), topic.getType());
	}

	@Override
	public ContentTopic getTopic(int topicid) throws Exception {
		ContentTopic result = new ContentTopic();
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = conn.prepareStatement(SQL.SQL_GETTOPIC);
			ps.setString(1, getName());
			ps.setInt(2, topicid);
			rs = ps.executeQuery();
			if (rs.next()) {
				result.setId(rs.getInt(1));
				result.setName(rs.getString(2));
				result.setDescription(rs.getString(3));

				// Here the attribute column is read as a blob-backed string, unlike getTopics,
				// which reads it with getString.
				Object attrib = conn.getBlobAsString(rs, 4);
				if (attrib != null) {
					StringTokenizer st = new StringTokenizer(attrib.toString(), ",");
					while(st.hasMoreTokens()) {
						String name = st.nextToken();
						if (name.equalsIgnoreCase(KEY_SEARCHABLE))
							result.setTextSearchable(true);
						else
							result.getProfile().addPart(name, name);
					}
				}

				result.setType(rs.getString(5));
			} else {
				// With no matching row, the exception helper is called with the id instead of
				// returning the empty topic.
				ThrowBIASException.streamNotFound(topicid);
			}
		} finally {
			super.release(conn, ps, rs);
		}
		return result;
	}
	
	@Override
	public ContentTopic getTopic(String topicname) throws Exception {
		return getTopic(super._getTopicId(topicname));
	}
	

	@Override
	public void deleteContentItem(int topicid, int itemid) throws Exception {
		// Search keys go first, index deletion failures are ignored, and the notice row is deleted
		// last.
		_removeSearchKeys(topicid, itemid);
		try {
			deleteIndex(topicid, itemid);
		} catch (Exception e) {}
		super._deleteNotice(topicid, itemid);
	}
		
	@Override
	public WebContent getContentItem(int topicid, int itemid) throws Exception {
		WebContent result = null;
		PooledConnection conn = super.getConnection();
		try {

			PreparedStatement ps = conn.prepareStatement(SQL.SQL_GET_TOPICMESSAGE);
			PreparedStatement pskey = conn.prepareStatement(SQL.SQL_GET_TOPICMESSAGEKEY);
			
			ps.setInt(1, itemid);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = new WebContent();
				result.setId(rs.getInt(1));
				result.setDate(new Date(rs.getLong(2)));
				result.setName(rs.getString(3));
				result.setOwner(rs.getString(4));
				_setDescription(conn, result, rs, 5);
				// The size from the stored data is set before getKey, so a stored _size part
				// overwrites it when present.
				result.setSize(super._getExtraDataSize(topicid, itemid));

				getKey(itemid, pskey, result.getKey(), result);
			}
			rs.close();
		
			ps.close();
			pskey.close();
		} finally {
			release(conn, null, null);
		}
		return result;
	}
	
	/**
	 * Resolves one item's key on its own pooled connection. The stored type and file name are
	 * written into wc rather than into the returned key.
	 */
	private ContentKey getKey(int itemid, WebContent wc) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_TOPICMESSAGEKEY);
			ContentKey result = new ContentKey();
			return getKey(itemid, ps, result, wc);
		} finally {
			release(conn, ps, null);
		}
	}
	
	/**
	 * The caller owns ps and may reuse it for many items; only the result set opened here is
	 * closed. _size is parsed as an int, so a non-numeric value throws NumberFormatException.
	 */
	private ContentKey getKey(int itemid, PreparedStatement ps, ContentKey result, WebContent wc) throws Exception{
		ps.setInt(1, itemid);
		ResultSet rs = ps.executeQuery();
		try {			
			while(rs.next()) {
				String name = rs.getString(1);
				if (name.equals(KEY_SIZE)) {
					wc.setSize(Integer.parseInt(rs.getString(2)));
				} else if (name.equals(KEY_TYPE)) {
					wc.setType(rs.getString(2));
				} else if (name.equals(KEY_FILENAME)) {
					wc.setContentName(rs.getString(2));
				} else {
					result.addPart(name, rs.getString(2));
				}
			}
		
		} finally {
			rs.close();
		}
		return result;
	}
	
	@Override
	public WebContentList search(int topicid, ContentKey searchKey, int limit) throws Exception {
		HashMap<String, String> keys = new HashMap<String, String>();

		for (String name : searchKey.keySet())
		{
			keys.put(name, searchKey.getPart(name));
		}

		return searchAND(topicid, keys, limit);
	}
	
	/**
	 * The SQL returns items matching any one pair, then each subset call keeps only those matching
	 * the next pair. For {a=1, b=2}, the query returns items with a=1 or b=2, and the two subsets
	 * leave only items having both.
	 */
	private WebContentList searchAND(int topicid, HashMap<String, String> keys, int limit) throws Exception {
		WebContentList result = searchOR(topicid, keys, limit);
		
		for (String name : keys.keySet()) {
			result = result.subset(name, keys.get(name).toString());
		}
		
		return result;
	}
	
	private WebContentList searchOR(int topicid, HashMap<String, String> keys, int limit) throws Exception {
		WebContentList result = new WebContentList();
		String query = createQuery(keys, topicid);
		
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = pc.prepareStatement(query);
			// bind name/value pairs in the same order createQuery used
			int index = 1;
			for (String name : keys.keySet()) {
				ps.setString(index++, name);
				ps.setString(index++, keys.get(name));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				result.add(getContentItem(topicid, rs.getInt(1)));
			}
		} finally {
			super.release(pc, ps, rs);
		}
		return result;
	}
	
	private String createQuery(HashMap<String, String> map, int topicid) throws Exception {

		// The topic id is put into the text as a number, while names and values are left as ?
		// placeholders, two per pair.
		StringBuffer SQL_CONTENT_SEARCH = new StringBuffer("SELECT DISTINCT ta.messid " +
		"FROM topicmessages_attrib ta, topicmessages tm " +
		"WHERE " + 
		"ta.messid = tm.messid " +
		"AND tm.topicid = " + topicid + " "+ 
		"AND (");

		Iterator<String> it = map.keySet().iterator();
		// An empty map is rejected before any SQL is built, because "AND ()" would not be valid
		// SQL.
		if (it.hasNext()) {
			it.next();
			SQL_CONTENT_SEARCH
				.append("(ta.attrib_name = ?")
				.append(" AND ta.attrib_value = ?")
				.append(")");
		} else
			throw new Exception("No search criteria");

		while (it.hasNext()) {
			it.next();
			SQL_CONTENT_SEARCH
				.append(" OR (ta.attrib_name = ?")
				.append(" AND ta.attrib_value = ?")
				.append(")");
		}

		SQL_CONTENT_SEARCH.append(")");

		return SQL_CONTENT_SEARCH.toString();
	}

	
	@Override
	public WebContentList search(int topicid) throws Exception {

		GregorianCalendar gc = new GregorianCalendar();
		// 1 January 3000 serves as an upper bound later than any stored date, and a null start
		// becomes the epoch in search(int, Date, Date).
		gc.set(3000, 0, 1);
		return search(topicid, (Date) null, gc.getTime());
	}
	
	@Override
	public String toString() {
		return "contmanservice";
	}

	@Override
	public WebContentList search(int topicid, String header) throws Exception {
		WebContentList result = new WebContentList();

		// Two connections are taken: pc1 runs the header query and reads description blobs while
		// pskey, on pc2, fetches keys for each row as rs is still open.
		PooledConnection pc1 = this.getConnection();
		
		PooledConnection pc2 = this.getConnection();
		
		PreparedStatement ps = null;
		
		PreparedStatement pskey = null;

		try {
		
			ps = pc1.prepareStatement(SQL.SQL_GET_TOPICMESSAGE_BYHEADER);

			pskey = pc2.prepareStatement(SQL.SQL_GET_TOPICMESSAGEKEY);
			
			try {
				ps.setInt(1, topicid);
				ps.setString(2, header);

				ResultSet rs = ps.executeQuery();
				try {
					while (rs.next()) {
						WebContent wc = new WebContent();
						wc.setId(rs.getInt(1));
						wc.setDate(new Date(rs.getLong(2)));
						wc.setName(rs.getString(3));
						wc.setOwner(rs.getString(4));
						_setDescription(pc1, wc, rs, 5);
			
						getKey(wc.getId(), pskey, wc.getKey(), wc);

						result.add(wc);
					}
				} finally {
					
					// The inner block closes pskey and the row set without a connection; both
					// connections are given back in the outer finally.
					super.release(null, pskey, rs);
				}
			} finally {
				ps.close();
			}
		} finally {
			this.release(pc1, ps, null);
			this.release(pc2, null, null);
		}
		return result;
	}
	
	@Override
	public WebContentList search(int topicid, Date from, Date to) throws Exception {
		// A null bound widens the range: the start becomes the epoch and the end becomes the
		// application clock's current time.
		if (from == null)
			from = new Date(0);
		
		if (to == null)
			to = getApplication().getClock().getTime();

		WebContentList result = new WebContentList();
		PooledConnection pc1 = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
	

			ps = pc1.prepareStatement(SQL.SQL_GET_TOPICMESSAGES_BYID);

			String name = this.getName();
			ps.setString(1, name);
			ps.setInt(2, topicid);
			pc1.setLong(ps, 3, from.getTime());
			pc1.setLong(ps, 4, to.getTime());
			rs = ps.executeQuery();
			while (rs.next()) {
			
				WebContent notice = new WebContent();
				notice.setId(rs.getInt(1));
				notice.setDate(new Date(rs.getLong(2)));
				notice.setName(rs.getString(3));
				notice.setOwner(rs.getString(4));
				_setDescription(pc1, notice, rs, 5);
			
				result.add(notice);
			}
	
		} finally {
			// pc1 goes back to the pool before attachKeys takes its own connection, so this method
			// holds only one at a time.
			release(pc1, ps, rs);
		}

		// keys are attached en masse after the main query
		attachKeys(result);
		return result;
	}

	/**
	 * Any failure reading the description blob is swallowed, leaving the notice's description as
	 * it was.
	 */
	private void _setDescription(PooledConnection conn, WebContent notice, ResultSet rs, int field) {
		try {
			notice.setDescription(conn.getBlobAsString(rs, field));
		} catch (Exception e) {
		}
	}
	
	private void attachKeys(WebContentList data) throws Exception {

		if (data == null)
			return;
		
		// Null or empty lists return before a connection is taken; otherwise one key statement is
		// reused for every item.
		if (data.size() == 0)
			return;

		PooledConnection pc2 = getConnection();
		PreparedStatement pskey=null;
		
		try {
			pskey = pc2.prepareStatement(SQL.SQL_GET_TOPICMESSAGEKEY);
			
			for(int i=0;i<data.size();i++) {
				WebContent notice = data.getContent(i);
				getKey(notice.getId(), pskey, notice.getKey(), notice);
			}

		} finally {
			release(pc2, pskey, null);
		}
	}
	
	@Override
	public int put(int topicid, WebContent content) throws Exception {
		long result =_createNotice(content.getOwner(), content.getDate(), content.getName(), content.getDescription(), topicid);
		
		// The new id is stored back on the caller's object, so indexContent and the caller see it.
		content.setId((int) result);
		HashMap<String, String> props = new HashMap<String, String>();

		Iterator<String> it = content.getKey().keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			notNullOrEmptyPut(name, content.getKey().getPart(name), props);
		
		}
		// Long.toString never yields an empty string, so _size is always stored; type, file name
		// and owner are stored only when non-empty.
		notNullOrEmptyPut(KEY_SIZE, Long.toString(content.getSize()), props);
		notNullOrEmptyPut(KEY_TYPE, content.getType(), props);
		notNullOrEmptyPut(KEY_FILENAME, content.getContentName(), props);
		notNullOrEmptyPut(KEY_OWNER, content.getOwner(), props);

		super._addSearchKeys(topicid, result, props);
	
		if (content.getShouldIndex()) {
			indexContent(topicid, content);		
		}
		// The log entry is topic:id:size:file name, so topic 3, item 17, 2048 bytes named a.pdf
		// logs "3:17:2048:a.pdf".
		getApplication().getServices().getUserLogService().log(new User(content.getOwner()), "contpost", topicid+":"+result+":"+content.getSize()+":"+content.getContentName());

		return (int) result;
	}

	private void notNullOrEmptyPut(String key, String value, Map<String, String> props) {
		if (key == null || key.equals(""))
			return;
		if (value == null || value.equals(""))
			return;
		props.put(key, value);
	}
	
	@Override
	public void update(int topicid, WebContent content) throws Exception {
		super._updateNotice(content.getId(), content.getOwner(), content.getDate(), content.getName(), content.getDescription(), topicid);
	
		// Get master copy of the stored key to merge with, with the stored type and file name that
		// getKey moves out of it, so that content without them keeps them
		WebContent stored = new WebContent();
		ContentKey key = getKey(content.getId(), stored);
		Map props = key.toMap();
		notNullOrEmptyPut(KEY_TYPE, stored.getType(), props);
		notNullOrEmptyPut(KEY_FILENAME, stored.getContentName(), props);

		Iterator<String> it = content.getKey().keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			String value = content.getKey().getPart(name);
			// A part with an empty or null value removes that name from the merged map; unlink
			// relies on this to drop _linkto.
			if (value != null && !value.equals(""))
				notNullOrEmptyPut(name, value, props);
			else
				props.remove(name);
		}
		notNullOrEmptyPut(KEY_SIZE, Long.toString(content.getSize()), props);
		notNullOrEmptyPut(KEY_TYPE, content.getType(), props);
		notNullOrEmptyPut(KEY_FILENAME, content.getContentName(), props);
		notNullOrEmptyPut(KEY_OWNER, content.getOwner(), props);

		// The old attribute rows are removed before the merged set is written, so renamed or
		// removed parts do not linger.
		super._removeSearchKeys(topicid, content.getId());
		super._addSearchKeys(topicid, content.getId(), props);

		deleteIndex(topicid, content.getId());

		
		// The caller's key is replaced by the merged parts so that indexContent sees the full
		// stored key, not just the parts that changed.
		content.getKey().clear();
		content.getKey().addParts(props);
		if (content.getShouldIndex()) {
			indexContent(topicid, content);
		}
	}
	
	@Override
	public byte[] getData(int topicid, int id) throws Exception {
		// Any failure gives an empty array, so a missing item and an empty one look the same to
		// callers.
		try {
			return super._getExtraData(topicid, id);
		} catch (Exception ex) {
			return new byte[0];
		}
	}

	@Override
	public long getData(int topicid, int id, OutputStream out) throws Exception {
		return super._writeExtraDataToStream(topicid, id, out);
	}
	
	public void addData(int topicid, int id, byte[] data) throws Exception {
		addData(topicid, id, data, false);
	}
	
	@Override
	public void addData(int topicid, int id, byte[] data, boolean shouldIndex) throws Exception {
		// The topic is loaded before the data is stored, so its searchable flag can be checked
		// below.
		ContentTopic topic = getTopic(topicid);
		
		super._updateExtraData(topicid, id, data);

		if (shouldIndex && topic.getTextSearchable()) {

			// Indexing runs only after the data is stored and only for searchable topics. The old
			// entry is dropped, the item is reloaded, and the bytes are indexed from memory; any
			// failure here is swallowed, leaving the data saved.
			try {
				deleteIndex(topicid, id);
				WebContent wci = getContentItem(topicid, id);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);	
				try {
					indexDocument(topicid, wci, bis);
				} finally {
					bis.close();
				}
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void remove() throws Exception {
		// removeTopic also drops each topic's index and ignores index failures, so a broken index
		// does not stop the loop.
		ContentTopicList list = getTopics();
		for(int i=0;i<list.size();i++)
		{
			removeTopic(list.getTopic(i).getId());
		}
	}
	
	/**
	 * Stays null until init runs.
	 */
	private DocumentSearchServiceImpl dss = null;
  
	@Override
	public WebContentList search(int topicid, Set key) throws Exception {
		return dss.search(topicid, key);
	}
	
	@Override
	public WebContentList search(int topicid, Set key, String searchType) throws Exception {
		return dss.search(topicid, key, searchType);
	}
	
	@Override
	public void indexDocument(int topicid, WebContent content, InputStream is) throws Exception {
		dss.indexDocument(topicid, content, is);
	}

	@Override
	public void indexContent(int topicid, WebContent content) throws Exception {
		dss.indexContent(topicid, content);		
	}

	@Override
	public void deleteIndex(int topicid, int docid) throws Exception {
		dss.deleteIndex(topicid, docid);
	}
	
	@Override
	public void deleteIndex(int topicid) throws Exception {
		dss.deleteIndex(topicid);
	}

	@Override
	public void indexTopic(int topicid) throws Exception {
		dss.indexTopic(topicid);
	}

	@Override
	public void link(int topicid, int fromid, int toid) throws Exception {
		WebContent from = getContentItem(topicid, fromid);
		
		// The target id is stored as a decimal string under _linkto; getLinks matches on that same
		// string form.
		from.getKey().addPart(KEY_LINK_TO_ID, Integer.toString(toid));

		update(topicid, from);
	}
	
	@Override
	public void unlink(int topicid, int fromid) throws Exception {
		WebContent from = getContentItem(topicid, fromid);
		// An empty value makes update remove the stored part.
		from.getKey().addPart(KEY_LINK_TO_ID, "");
		update(topicid, from);
	}

	@Override
	public WebContentList getLinks(int topicid, int toid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_LINKED_CONTENT_IDS);
			ps.setString(1, KEY_LINK_TO_ID);
			ps.setString(2, Integer.toString(toid));
			WebContentList result = new WebContentList();
			rs = ps.executeQuery();
		
			while(rs.next()) {
				// Every id found is loaded with the topicid given by the caller.
				result.add(getContentItem(topicid, rs.getInt(1)));
			}
			return result;
			
		} finally {
			release(conn, ps, rs);	
		}
	}
	
}
