/*
 * A WebContentList typed for FAQs; it adds no members.
 */
package bias.app.faq;

import bias.app.contman.WebContentList;

/**
 * A list of FAQs.
 *
 */
public class FAQList extends WebContentList
{
	private static final long serialVersionUID = 1L;

	public FAQList()
	{
	}
}
