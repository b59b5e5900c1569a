/*
 * An ordered list of sentences that can pick the one best matching a given sentence.
 */
package com.caldelin.chat.bot;

import java.util.Vector;

/**
 * SentenceList
 * A list of sentences
 *
 */
public class SentenceList
{
	public Vector m_Data = new Vector();
	
	public void addSentence(Sentence sentence)
	{
		m_Data.addElement(sentence);
	}
	
	public int numberOfSentences()
	{
		return m_Data.size();
	}
	
	public Sentence getSentence(int index)
	{
		return (Sentence)m_Data.elementAt(index);
	}
	
	/**
	 * Scans in order and takes only strictly higher scores, so the first of equal scores wins and
	 * scores of 0 or NaN never count; if no score is positive the result is null.
	 */
	public Sentence bestMatch(Sentence sentence)
	{
		int best = -1;
		double bestscore = 0;
		double nextscore = 0;
		for (int i = 0; i < numberOfSentences(); i++)
		{
			nextscore = getSentence(i).match(sentence);
			if (nextscore > bestscore)
			{
				bestscore = nextscore;
				best = i;
			}
		}
		
		if (best > -1)
		{
			return getSentence(best);
		}
		else return null;
	}

	
}
