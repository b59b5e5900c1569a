/*
 * A message together with its set of distinct words, used to score how well two messages overlap.
 */
package com.caldelin.chat.bot;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Sentence
 * A set of Words.
 * A sentence is an linguistic message that can
 * be made up of 0+ words.
 *
 */
public class Sentence
{
	
	private Hashtable words = new Hashtable();
	private String m_Message;

	/**
	 * Constructs a new Sentence
	 * @param message is the String
	 */
	public Sentence(String message)
	{
		m_Message = message;
		// Splits on whitespace only and keeps case and punctuation: "hi hi zap!" stores hi and
		// zap!, so size is 2. Only the Hashtable keys matter; the values are empty strings.
		StringTokenizer tokens = new StringTokenizer(message);
		while (tokens.hasMoreTokens())
		{
			words.put(tokens.nextToken(), "");
		}
	}

	public Hashtable getWords()
	{
		return words;
	}
	
	public boolean containsWord(String word)
	{
		return (words.get(word) != null);
	}

	/**
	 * Returns the number of distinct words in this sentence
	 * @return
	 */
	public int size()
	{
		return words.size();
	}

	/**
	 * Returns the sentence as a string.
	 * @return
	 */
	public String getMessage()
	{
		return m_Message;
	}

	/**
	 * Returns the fraction of the given sentence's words
	 * that also occur in this sentence.
	 * @param sentence
	 * @return
	 */
	public double match(Sentence sentence)
	{
		try
		{
			int match = 0;
			Enumeration en = sentence.getWords().keys();
			while (en.hasMoreElements())
			{
				String str = (String)en.nextElement();
				// match a key
				if (this.containsWord(str)) match++;
			}
			// Example: stored "hi there" given "hi zap" scores 1/2 = 0.5. A given sentence with no
			// words yields 0/0, which is NaN rather than an exception; a null one is caught and
			// scores 0.
			return (double)match/(double)sentence.size();
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
	
}
