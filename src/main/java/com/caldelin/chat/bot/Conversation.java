/*
 * A Sentence that also holds replies: its inherited words are what input is matched against, and
 * respond picks one reply at random.
 */
package com.caldelin.chat.bot;

import java.util.Random;

/**
 * Conversation
 * A sentence that has an associated response.
 * A sentence is an linguistic message that can
 * be made up of 0+ words.
 *
 */
public class Conversation extends Sentence
{
	private SentenceList m_Responses;
	private Random random;
	
	/**
	 * Constructs a new Conversation
	 * @param message is the String
	 * @param responses the possible responses
	 */
	public Conversation(String message, SentenceList responses)
	{
		super(message);
		// Each conversation gets its own Random seeded with its reply count, so conversations with
		// equal counts draw the same sequence of choices.
		random = new Random(responses.numberOfSentences());
		m_Responses = responses;
	}
	
	public String respond()
	{
		// Uniform over the replies; with none, nextInt(0) throws.
		int v = random.nextInt(m_Responses.numberOfSentences());
		return m_Responses.getSentence(v).getMessage();
	}
	
	public SentenceList getResponses()
	{
		return m_Responses;
	}


}
