/*
 * Stores a question and its answer in the item's name and description, so the heading is the
 * question and both travel wherever a WebContent does.
 */
package bias.app.faq;

import bias.app.contman.WebContent;

/**
 * A frequently asked question. The question is kept as the name and the answer as the
 * description.
 *
 */
public class FAQ extends WebContent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the question.
	 */
	public String getQuestion()
	{
		return getName();
	}

	/**
	 * Gets the answer to the question.
	 */
	public String getAnswer()
	{
		return getDescription();
	}
}
