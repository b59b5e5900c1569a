/*
 * Declares a rule service: list, fetch, add and delete rules, and evaluate a rule named by a
 * string against a user and a parameter map; each call may throw any Exception.
 */
package bias.app.p13n;

import bias.app.BIASService;
import bias.security.User;

import java.util.Map;

public interface PersonalizationService extends BIASService
{

	public PersonalizationRuleList getRules() throws Exception;

	/**
	 * Rules are fetched by a string id but deleted by an int id.
	 */
	public PersonalizationRule getRule(String id) throws Exception;

	public void addRule(PersonalizationRule rule) throws Exception;

	public void deleteRule(int id) throws Exception;

	public boolean evaluate(String rule, User user, Map parameters)
		throws Exception;
}
