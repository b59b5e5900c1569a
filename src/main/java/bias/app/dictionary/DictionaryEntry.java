package bias.app.dictionary;

import bias.app.contman.WebContent;

/**
 * Meaning is kept in the description, and related words and info are kept as key parts "words" and
 * "info". The topic id is a plain field, so key-based sorting and subset cannot see it.
 */
public class DictionaryEntry extends WebContent {
	private int topicid;

	/**
	 * Sets the meaning of the entry
	 * 
	 * @param value
	 *            :the meaning of the word
	 */
	public void setMeaning(String value) {
		// Sorting the list by description therefore sorts entries by meaning.
		setDescription(value);
	}

	/**
	 * Gets the meaning of the entry
	 * 
	 * @return The meaning of the word
	 */
	public String getMeaning() {
		return getDescription();
	}

	/**
	 * Sets the words related to the entry
	 * 
	 * @param value
	 *            :The words related to the entry (synonyms, plural, antonyms
	 *            etc)
	 */
	public void setRelatedWords(String value) {
		getKey().addPart("words", value);
	}

	/**
	 * Gets the words related to the entry
	 * 
	 * @return The words related to the entry (synonyms, plural, antonyms etc)
	 */
	public String getRelatedWords() {
		return getKey().getPart("words");
	}

	/**
	 * Sets some extra information about this entry
	 * 
	 * @param value
	 *            :The information about word
	 */
	public void setInformation(String value) {
		getKey().addPart("info", value);
	}

	/**
	 * Gets some information about the word
	 * 
	 * @return Some extra information about the word
	 */
	public String getInformation() {
		return super.getKey().getPart("info");
	}

	/**
	 * Sets the topic id in which this word belongs
	 * 
	 * @param value
	 *            :The topic id with which this word is associated
	 */
	public void setTopicId(int value) {
		// Stays 0 until set.
		topicid = value;
	}

	/**
	 * Gets the topic id in which this word belongs
	 * 
	 * @return The topic id with which this word is associated
	 */
	public int getTopicId() {
		return topicid;
	}
}
