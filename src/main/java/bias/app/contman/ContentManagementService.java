/*
 * Declares the content store as calls keyed by topic id and, within a topic, by item id. A caller
 * creates or finds a topic, stores an item with put to obtain its id, and then uses that id for
 * update, addData, getData, link and deletion. Word search only finds items that indexContent,
 * indexDocument, indexTopic, or addData with indexing have indexed, so indexing must come before
 * such searches. getTopic throws StreamNotFoundException for a missing topic, while getContentItem
 * gives null for a missing item.
 */
package bias.app.contman;

import bias.app.BIASService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Set;

/**
 * Content Management Service: topics (content streams) of an application, the content items
 * posted to them with their keys and data, word search over indexed items, and links between
 * items.
 *
 */
public interface ContentManagementService extends BIASService
{
	/**
	 * All topics of the application.
	 */
	public ContentTopicList getTopics() throws Exception;

	/**
	 * The topics of the given type, e.g. "cnt".
	 */
	public ContentTopicList getTopics(String type) throws Exception;

	/**
	 * Creates a topic.
	 * @return the new topic id
	 * @throws StreamExistsException if a topic of that name exists
	 */
	public int createTopic(ContentTopic topic) throws Exception;

	/**
	 * Updates name, description, profile and type of the topic with the topic's id.
	 */
	public void updateTopic(ContentTopic topic) throws Exception;

	/**
	 * Removes a topic with its items.
	 */
	public void removeTopic(int topicid) throws Exception;

	/**
	 * Removes every item of a topic; the topic stays.
	 */
	public void clear(int topicid) throws Exception;

	/**
	 * @throws StreamNotFoundException if there is no such topic
	 */
	public ContentTopic getTopic(int topicid) throws Exception;

	/**
	 * @throws StreamNotFoundException if there is no such topic
	 */
	public ContentTopic getTopic(String topicname) throws Exception;

	/**
	 * @return the item, or null when there is no such item
	 */
	public WebContent getContentItem(int topicid, int itemid) throws Exception;

	/**
	 * Takes the same topic id and item id pair that put returned and getContentItem reads.
	 */
	public void deleteContentItem(int topicid, int itemid) throws Exception;

	/**
	 * Stores a new item in the topic and sets its id.
	 * @return the new item id
	 */
	public int put(int topicid, WebContent content) throws Exception;

	/**
	 * Stores the fields of the item with the content's id, merging its key into the stored one.
	 */
	public void update(int topicid, WebContent content) throws Exception;

	/**
	 * All items of the topic.
	 */
	public WebContentList search(int topicid) throws Exception;

	/**
	 * The items dated from (inclusive) to (exclusive).
	 */
	public WebContentList search(int topicid, Date from, Date to) throws Exception;

	/**
	 * The items whose heading equals header.
	 */
	public WebContentList search(int topicid, String header) throws Exception;

	/**
	 * The items carrying every part of the key.
	 */
	public WebContentList search(int topicid, ContentKey key, int limit) throws Exception;

	/**
	 * The indexed items holding every one of the words.
	 */
	public WebContentList search(int topicid, Set<String> words) throws Exception;

	/**
	 * The indexed items holding every ("and") or any ("or") one of the words.
	 */
	public WebContentList search(int topicid, Set<String> words, String searchType) throws Exception;

	/**
	 * The data of an item.
	 */
	public byte[] getData(int topicid, int id) throws Exception;

	/**
	 * Writes the data of an item to out.
	 * @return the number of bytes written
	 */
	public long getData(int topicid, int id, OutputStream out) throws Exception;

	/**
	 * Stores the data of an item; indexes it when shouldIndex is set and the topic is
	 * text-searchable.
	 */
	public void addData(int topicid, int id, byte[] data, boolean shouldIndex) throws Exception;

	/**
	 * Indexes the words of a document as the given item's.
	 */
	public void indexDocument(int topicid, WebContent content, InputStream is) throws Exception;

	/**
	 * Indexes the description and key values of an item.
	 */
	public void indexContent(int topicid, WebContent content) throws Exception;

	/**
	 * Per-item form of deleteIndex(int); it is the counterpart of indexDocument and indexContent,
	 * which add the entries that word search reads.
	 */
	public void deleteIndex(int topicid, int docid) throws Exception;

	/**
	 * Drops the topic's whole index; indexTopic can build it again from the topic's items.
	 */
	public void deleteIndex(int topicid) throws Exception;

	/**
	 * Indexes every item of a topic again.
	 */
	public void indexTopic(int topicid) throws Exception;

	/**
	 * Links item fromid to item toid.
	 */
	public void link(int topicid, int fromid, int toid) throws Exception;

	/**
	 * Takes only the from-item, unlike link, so a link is named by the item it starts from.
	 */
	public void unlink(int topicid, int fromid) throws Exception;

	/**
	 * The items linked to item toid.
	 */
	public WebContentList getLinks(int topicid, int toid) throws Exception;
}
