package com.caldelin.bias.impl;

import bias.app.contman.ContentManagementService;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.dictionary.DictionaryEntry;
import bias.app.dictionary.DictionaryService;
import bias.security.Resource;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Standard BIAS DictionaryService implementation. 
 * Uses ContentManagementService to store dictionary-name for each
 * dictionary added & the entries are all stored as notices in the corresponding
 * topic.
 */
public class DictionaryServiceImpl extends BasicContentDB implements
		DictionaryService {
	
	/**
	 * Automatically generated version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor
	 */
	public DictionaryServiceImpl() {
		// Table prefix handed to BasicContentDB; the other services here pass their own ("evt",
		// "faq").
		super("dic");
	}
	
	/**
	 * Get the ContentManagementService associated with this application
	 * @return The ContentManagementService associated with this application
	 * @throws Exception If the service does not exist
	 */
	private ContentManagementService getCMS() throws Exception {
		return getApplication().getServices().getContentManagementService();
	}

	/**
	 * Get a dictionary given it's id
	 * @return The dictionary for the giiven id
	 * @throws Exception If the dictionary does not exist
	 */
	@Override
	public Resource getDictionary(int id) throws Exception {
		return getCMS().getTopic(id);
	}

	/**
	 * Get a dictionary given it's name
	 * @return The dictionary for the giiven name
	 * @throws Exception If the dictionary does not exist
	 */
	@Override
	public Resource getDictionary(String name) throws Exception {
		return getCMS().getTopic(name);
	}

	/**
	 * Get a list of all the dictionary entry names in the supplied topic 
	 * @param dictionary The name of the dictionary 
	 * @return A list of all the dictionary entry names in the supplied topic 
	 * @throws Exception If the dictionary does not exist
	 */
	@Override
	public List<String> getAll(String dictionary) throws Exception {
		// Entry names in list order as the query returns them; a dictionary with no entries gives
		// an empty list.
		ArrayList<String> result = new ArrayList<String>(); 
		int topicid = super._getTopicId(dictionary);
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_ALL_DIC_ENTRIES);
			ps.setInt(1,topicid);
			rs = ps.executeQuery();
			while (rs.next()) result.add(rs.getString(1));
			return result;
		} finally {
			// Runs even when the query throws, so the pooled connection is always handed back.
			super.release(conn,ps,rs);
		}
	}

	/**
	 * Get a dictionary entry for the supplied name
	 * @param dictionary The name of the dictionary to lookup 
	 * @param name The name of the dictionary entry to get
	 * @return The dictionary entry for the supplied name
	 * @throws Exception If the dictionary or entry does not exist
	 */
	@Override
	public DictionaryEntry lookup(String dictionary, String name)
			throws Exception {
		int topicid = super._getTopicId(dictionary);
		// Names are stored lower-cased by add and update, so the key is lower-cased too; this
		// pairing is what makes lookup case-insensitive. Only the first match is used.
		WebContentList wcl = getCMS().search(topicid,name.toLowerCase());
		if (wcl.size() > 0) {
			WebContent wc = wcl.getContent(0);
			DictionaryEntry result = new DictionaryEntry();
			result.setId(wc.getId());
			// The caller's spelling is returned, not the lower-cased stored name.
			result.setName(name);
			result.setDate(wc.getDate());
			result.setMeaning(wc.getDescription());
			result.setTopicId(topicid);
			result.setRelatedWords(wc.getKey().getPart("words"));
			// Missing or unreadable data is not an error; the entry comes back with empty
			// information.
			try {
				result.setInformation(new String(getCMS().getData(topicid,wc.getId())));
			} catch (Exception ex) {
				result.setInformation("");
			}
			return result;
		} else throw new Exception("Entry not found: " +dictionary + ":" +name);
	}


	/**
	 * Add a dictionary entry for the supplied name
	 * @param dictionary The name of the dictionary to lookup 
	 * @param entry The dictionary entry to add
	 * @return The id of the dictionary entry
	 * @throws Exception If the dictionary does not exist, or the dictionary 
	 * entry already exists.
	 */
	@Override
	public int add(String dictionary, DictionaryEntry entry,String userName)
			throws Exception {
		// Any exception from lookup, whatever its cause, is read as "entry absent".
		boolean exists = true;
		try {
			lookup(dictionary, entry.getName());
		} catch (Exception e) {
			exists = false;
		}
		if (exists) throw new Exception("Entry already exists: " +entry.getName());
		int topicid = super._getTopicId(dictionary);
		// Lower-cased so that lookup, which lower-cases its key, finds the entry again.
		int result = (int)super._createNotice(userName,entry.getDate(),entry.getName().toLowerCase(), 
				entry.getMeaning(), topicid);
		storeExtras(topicid, result, entry);
		return result;
	}
	
	/**
	 * Update a dictionary entry for the supplied name
	 * @param dictionary The name of the dictionary to lookup 
	 * @param entry The dictionary entry to update
	 * @throws Exception If the dictionary or the dictionary entry does not exist.
	 */
	@Override
	public void update(String dictionary, DictionaryEntry entry,String userName) throws Exception {
		// Fails if the entry is missing and supplies the original date, so the caller's date is
		// ignored. The id written is the one lookup found.
		DictionaryEntry e = lookup(dictionary, entry.getName());
		int topicid = super._getTopicId(dictionary);
		super._updateNotice(e.getId(),userName,e.getDate(), entry.getName().toLowerCase(),
				entry.getMeaning(), topicid);
		storeExtras(topicid, e.getId(), entry);
	}

	/**
	 * Stores the entry's related words as the key part "words" and its information as the
	 * entry's data, where lookup reads them back.
	 */
	private void storeExtras(int topicid, int id, DictionaryEntry entry) throws Exception {
		HashMap<String, String> words = new HashMap<String, String>();
		if (entry.getRelatedWords() != null) words.put("words", entry.getRelatedWords());
		super._removeSearchKeys(topicid, id);
		super._addSearchKeys(topicid, id, words);
		super._updateExtraData(topicid, id, entry.getInformation() == null ? null : entry.getInformation().getBytes());
	}

	
	/**
	 * Remove a dictionary entry for the supplied name
	 * @param dictionary The name of the dictionary to lookup 
	 * @param name The name of the dictionary entry to remove
	 * @throws Exception If the dictionary or the dictionary entry does not exist.
	 */
	@Override
	public void remove(String dictionary, String name) throws Exception {
		DictionaryEntry entry = lookup(dictionary, name);
		int topicid = super._getTopicId(dictionary);
		// Deletes by the id found by lookup, so the name match is case-insensitive here too.
		super._deleteNotice(topicid,entry.getId());
	}

	/**
	 * Find a set of dictionary entry names starting with the supplied value.
	 * The supplied value is lower-cased before searching.
	 * @param dictionary The name of the dictionary to search in
	 * @param startingwith The string that the return names start with
	 * @throws Exception If the dictionary does not exist.
	 */
	@Override
	public List<String> find(String dictionary, String startingwith) throws Exception {
		ArrayList<String> result = new ArrayList<String>(); 
		int topicid = super._getTopicId(dictionary);
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_STARTING_WITH);
			ps.setInt(1,topicid);
			// The prefix is lower-cased to match stored names, and SQL.WILDCARD is appended so the
			// query matches every name starting with it.
			ps.setString(2, startingwith.toLowerCase() +SQL.WILDCARD);
			rs = ps.executeQuery();
			while (rs.next()) result.add(rs.getString(1));
			return result;
		} finally {
			super.release(conn,ps,rs);
		}
	}

}
