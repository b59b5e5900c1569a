/*
 * Base of named rules. A subclass implements evaluate to decide whether a user, together with an
 * optional map of parameters, matches the rule. The name and the application are set through
 * setters.
 */
package bias.app.p13n;

import bias.app.Application;
import bias.security.User;

import java.util.Map;

/**
 * A named personalization rule, evaluated for a user.
 *
 */
public abstract class PersonalizationRule
{
	private String name;
	private Application application;

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}

	/**
	 * tells the rule what its application is
	 */
	public void setApplication(Application value)
	{
		application = value;
	}

	/**
	 * Evaluates the rule for the given user.
	 * @param params any parameters of the evaluation
	 * @return true if the user matches the rule
	 */
	public abstract boolean evaluate(User user, Map params);
}
