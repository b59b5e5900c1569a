/*
 * Plain ArrayList of personalization rules that adds no behaviour beyond its element type.
 */
package bias.app.p13n;

import java.util.ArrayList;

/**
 * A list of personalization rules.
 *
 */
public class PersonalizationRuleList extends ArrayList<PersonalizationRule>
{
	private static final long serialVersionUID = 1L;

	public PersonalizationRuleList()
	{
	}
}
