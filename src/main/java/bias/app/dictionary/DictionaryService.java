package bias.app.dictionary;

import bias.app.BIASService;
import bias.security.Resource;

import java.util.List;

/**
 * Dictionaries are named by string in every entry operation, while getDictionary also accepts a
 * numeric id. Every method declares a checked Exception, so callers must handle or rethrow it.
 */
public interface DictionaryService extends BIASService {
	/**
	 * returns the required dictionary
	 * 
	 * @param id
	 *            :The dictionary id
	 */
	public Resource getDictionary(int id) throws Exception;

	/**
	 * returns the required dictionary
	 * 
	 * @param name
	 *            :The dictionary name
	 */
	public Resource getDictionary(String name) throws Exception;

	/**
	 * Gets the list of words available in the specified dictionary name
	 * 
	 * @param dictionary
	 *            :The dictionary name
	 * @return The list of available words
	 * @throws Exception
	 */
	public List<String> getAll(String dictionary) throws Exception;

	/**
	 * Looks up a word in the given dictionary
	 * 
	 * @param dictionary
	 *            :The name of the dictionary to be searched
	 * @param word
	 *            :The word to look up
	 * @return The entry found in the dictionary
	 * @throws Exception
	 */
	public DictionaryEntry lookup(String dictionary, String word)
			throws Exception;

	/**
	 * Adds an entry to the given dictionary
	 * 
	 * @param dictionary
	 *            :The dictionary entry to be added to
	 * @param entry
	 *            :The entry to add
	 * @param session
	 *            :The session id
	 * @return result
	 */
	public int add(String dictionary, DictionaryEntry entry, String session)
			throws Exception;

	/**
	 * Updates an entry in the given dictionary
	 * 
	 * @param dictionary
	 *            :The dictionary containing the entry
	 * @param entry
	 *            :The dictionary entry to be updated
	 * @param session
	 *            :The session id
	 * @throws Exception
	 */
	public void update(String dictionary, DictionaryEntry entry, String session)
			throws Exception;

	/**
	 * Removes an entry from the given dictionary
	 * 
	 * @param dictionary
	 *            :The name of the dictionary to search
	 * @param word
	 *            :The entry to be removed
	 * @throws Exception
	 */
	public void remove(String dictionary, String word) throws Exception;

	/**
	 * Finds the words matching a given pattern
	 * 
	 * @param dictionary
	 *            :The name of the dictionary to search
	 * @param word
	 *            :The word to look for
	 * @return The list of words which match the given word
	 * @throws Exception
	 */
	public List<String> find(String dictionary, String word) throws Exception;
}
