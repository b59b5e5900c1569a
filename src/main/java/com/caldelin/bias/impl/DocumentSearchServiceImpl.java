/*
 * Builds and queries a word index for the content items of a topic. Indexing writes a document row
 * first, then reads words through a reader picked by MIME type (or a ContentReader for a
 * WebContent), collects them in a CachedUniqueWordEventHandler and inserts each one after
 * WordFilter. Searching fetches the document ids for each lower-cased word and combines them by
 * intersection (AND) or union (OR). It then loads each id through the cms field. Topic-wide
 * deletion and rebuilding list items through the application's content management service instead.
 */
package com.caldelin.bias.impl;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Indeces stream and byte array based documents (currently Text/Doc/Rtf/Pdf files)
 * and provides a fast word based search mechanism.
 */
public class DocumentSearchServiceImpl extends BasicJdbcService  {

	/**
	 * Content management service used to fetch matching content items
	 */
	private ContentManagementServiceImpl cms;
	
	//========================================================================
	/**
	 * Construct a new service implementation for the specified content management service.
	 *
	 * @param cms Content management service
	 */
	//========================================================================
	public DocumentSearchServiceImpl(ContentManagementServiceImpl cms) {
		// Used only to load the items behind the document ids a search finds.
		this.cms = cms;
		setDBAlias(SQL.DBALIAS_DOCSEARCH);
	}

	/**
	 * Returns the content items of the given topic that contain any of the
	 * supplied words.
	 *  
	 * @param topicid The id of the content category to search in
	 * @param key The set of words to search for
	 * @return A list of WebContent objects matching any of the words
	 * @throws Exception If an error occurs during database search
	 */
	private WebContentList searchOR(int topicid,Set key) throws Exception {
		// A set, so a document matching several words is added to the result once; an empty word
		// set gives an empty list here, unlike searchAND.
		HashSet<Integer> ids = new HashSet<Integer>();
		Iterator it = key.iterator();
		while (it.hasNext()) {
			ids.addAll(docsFromWord(topicid,it.next().toString()));
		}
		WebContentList result = new WebContentList();
		it =  ids.iterator();
		while (it.hasNext()) {
			// Each id is an Integer; it goes through toString and parseInt back to an int for the
			// lookup.
			result.add(cms.getContentItem(topicid,Integer.parseInt(it.next().toString())));
		}			
		return result; 
		
	}
	
	/**
	 * Starts from the first word's documents and narrows them by each further word, e.g.
	 * a→{1,2,3}, b→{2,5} gives {2}; an empty word set throws.
	 */
	private WebContentList searchAND(int topicid,Set key) throws Exception {
		
		if (key.size() == 0) throw new Exception("no criteria specified");
		Iterator it = key.iterator();
		HashSet<Integer> ids = docsFromWord(topicid,it.next().toString());
		HashSet<Integer> bigset;
		// Once the set is empty no intersection can refill it, so the remaining words are not
		// queried.
		while (it.hasNext() && !(ids.size()==0)) {
			bigset = docsFromWord(topicid,it.next().toString());
			ids = intersection(ids,bigset);
		}
		WebContentList result = new WebContentList();
		it =  ids.iterator();
		while (it.hasNext()) {
			result.add(cms.getContentItem(topicid,Integer.parseInt(it.next().toString())));
		}			
		return result; 
		
	}
	
	


	public WebContentList search(int topicid, Set key) throws Exception {
		return searchAND(topicid,key);
	}
	
	public WebContentList search(int topicid, Set key,String searchType) throws Exception {
		// A null or unrecognised search type falls back to AND.
		if (searchType == null) return searchAND(topicid,key);
		if (searchType.equalsIgnoreCase("and")) {
			return searchAND(topicid,key);
		} else if (searchType.equalsIgnoreCase("or")) {
			return searchOR(topicid,key);
		} else return searchAND(topicid,key);	
	}

	private HashSet<Integer> docsFromWord(int topicid,String word) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_DOC_FROM_WORD);
			// Lower-casing here makes "Cat" and "cat" query the same value.
			ps.setString(1, word.toLowerCase());
			ps.setInt(2, topicid);
			rs = ps.executeQuery();
			HashSet<Integer> result = new HashSet<Integer>();
			while (rs.next()) result.add(rs.getInt(1));
			return result;
		} finally {
			super.release(conn,ps,rs);
		}
	}
	
	/**
	 * Returns a new set holding the members of biglist that are also in littlelist; neither
	 * argument is changed.
	 */
	private HashSet<Integer> intersection(HashSet<Integer> littlelist,HashSet<Integer> biglist) {
		HashSet<Integer> result = new HashSet<Integer>();
		if (littlelist.size() == 0) return result;
		Iterator<Integer> it = biglist.iterator();
		while (it.hasNext()) {
			Integer obj = it.next();
			if (littlelist.contains(obj)) result.add(obj);
				
		}
		return result;
	}
	
	/**
	 * The file path becomes the item's name; the stream is closed even when indexing throws.
	 */
	public void indexDocument(int topicid,int documentid,String filename,String fileType) throws Exception {
		FileInputStream fis = new FileInputStream(filename);
		WebContent content = new WebContent();
		content.setId(documentid);
		content.setName(filename);
		content.setType(fileType);
		try {
			indexDocument(topicid, content, fis);
		} finally {
			fis.close();
		}
	}

	public void indexDocument(int topicid,WebContent content,byte data[]) throws Exception {
		// Null data indexes nothing and writes no document row, so items without data are skipped
		// quietly.
		if (data == null) return;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		try {
			indexDocument(topicid, content, bis);
		} finally {
			bis.close();
		}
	}
	
	/**
	 * No reader is chosen by type here, so the document row is always written before the content
	 * is read.
	 */
	public void indexContent(int topicid,WebContent content) throws Exception {
		insertDocument(topicid,content.getId());
		ContentReader creader = new ContentReader();
		CachedUniqueWordEventHandler wordhandler = new CachedUniqueWordEventHandler();
		creader.read(content, wordhandler);
		index(content,wordhandler);
	}


	
	public void indexDocument(int topicid,WebContent content,InputStream is) throws Exception {
		// The reader is chosen before the document row is written, so an unsupported type throws
		// before the row exists.
		DocumentReader reader = getDocumentReader(content.getType());
		insertDocument(topicid,content.getId());
		CachedUniqueWordEventHandler wordhandler = new CachedUniqueWordEventHandler();
		reader.read(is, wordhandler);
		index(content,wordhandler);
	}

	private void index(WebContent content,CachedUniqueWordEventHandler wordhandler) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement psword = null;
		try {
			// All words share one prepared statement on one connection.
			psword = conn.prepareStatement(SQL.SQL_INSERT_WORD);
			// The document id is the same for every word, so it is bound once outside the loop and
			// only parameter 1 changes per word.
			psword.setInt(2, content.getId());
			Iterator<String> it = wordhandler.set.iterator();
			WordFilter filter = new WordFilter();
			while (it.hasNext()) {
				String word = it.next();
				try {
					psword.setString(1,filter.filter(word));
					psword.executeUpdate();
				} catch (Exception ex) { 
					// words that fail to insert are skipped
				}
			} 
		} finally {
			super.release(conn,psword,null);
		}

	}

	/**
	 * Removes the document's word rows first, then its document row, on one connection; each
	 * statement is closed before the next is prepared.
	 */
	public void deleteIndex(int topicid, int docid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			// The word delete is keyed by document id alone, while the document delete also
			// matches the topic.
			ps = conn.prepareStatement(SQL.SQL_DELETE_DOC_WORDS);
			try {
				ps.setInt(1, docid);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			ps = conn.prepareStatement(SQL.SQL_DELETE_DOC);
			try {
				ps.setInt(1, docid);
				ps.setInt(2, topicid);
				ps.executeUpdate();			
			} finally {
				ps.close();
			}
		} finally {
			super.release(conn,null,null);
		}
	}
	
	public void deleteIndex(int topicid) throws Exception {
		// Lists every item of the topic and deletes each one's index entries in turn.
		WebContentList list = getApplication().getServices().getContentManagementService().search(topicid);
		for (int i = 0; i < list.size(); i++) {
			WebContent content = list.getContent(i);
			deleteIndex(topicid,content.getId());
		}
	}
	
	
	

	/**
	 * Picks a reader by MIME type; null is treated as plain text and any type not listed throws.
	 */
	private DocumentReader getDocumentReader(String documentType) throws Exception {
		if (documentType == null) {
			return new PlainTextDocumentReader();
		} else if (documentType.equalsIgnoreCase("text/plain")) {
			return new PlainTextDocumentReader();
		} else if (documentType.equalsIgnoreCase("application/msword")) {
			return new MSWordDocumentReader();
		} else if (documentType.equalsIgnoreCase("application/rtf")) {
			return new RTFDocumentReader();
		} else if (documentType.equalsIgnoreCase("application/octet-stream")) {
			// The PDF reader is loaded by class name, so that class is needed only when this type
			// is met.
			return(DocumentReader)Class.forName("com.caldelin.bias.impl.PdfDocumentReader").newInstance();
		} else throw new Exception("No reader available for " +documentType);
	}
	
	private void insertDocument(int topicid,int docid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_INSERT_DOCUMENT);
			ps.setInt(1, docid);
			ps.setInt(2, topicid);
			// The time comes from the application's clock, not the system clock.
			Timestamp ts = new Timestamp(getApplication().getClock().currentTimeMillis());
			ps.setTimestamp(3, ts);
			ps.executeUpdate();
		} finally {
			super.release(conn, ps, null);
		}
	}

	/**
	 * Clears the whole topic's index, then indexes each item from its stored data.
	 */
	public void indexTopic(int topicid) throws Exception {
		deleteIndex(topicid);
		WebContentList list = getApplication().getServices().getContentManagementService().search(topicid);
		for (int i = 0; i < list.size(); i++) {
			WebContent content = list.getContent(i);
			byte[] data = getApplication().getServices().getContentManagementService().getData(topicid, content.getId());
			try {
				// A failing item, such as one whose type has no reader, is skipped and the rest of
				// the rebuild goes on.
				indexDocument(topicid, content, data);
			} catch (Exception ex) {
			}
		}
	}
	
}
