package com.caldelin.bias.impl;

import bias.app.p13n.PersonalizationRule;
import bias.security.User;

import java.util.Map;

/**
 * Simple personalization rule implementation that checks whether a user profile property equals a given string, ignoring case.
 */
public class SimplePersonalizationRule extends PersonalizationRule
{
	/** Profile property ID. */
	private String property;
	/** Result to be matched. */
	private String result;

	/** 
	 * Evaluates the rule for a given user. Will return true
	 * if the user's profile property is the same as the rule result, ignoring case. 
	 * @param user User to be evaluated.
	 * @param params Any parameters. Not used in this implementation. 
	 * @return A boolean true if the user matches the rule.
	 */
	@Override
	public boolean evaluate(User user, Map params)
	{
		// Any exception is treated as no match. This covers a null profile, a missing property
		// that yields null, and a value that is not a String.
		try
		{
			// If result is null, equalsIgnoreCase returns false, so the rule never matches.
			String userResult = user.getProfile().get(property);
			if(userResult.equalsIgnoreCase(result))
				return true;
			else
				return false;
		}
		catch(Exception exc)
		{
			return false;
		}
	}

	/** Sets the property in the user profile to be matched. */
	public void setProperty(String newProperty)
	{
		property = newProperty;
	}
	
	/** Gets the property in the user profile to be matched. */
	public String getProperty()
	{
		return property;
	}
	
	/** Sets the result to be matched. */
	public void setResult(String newResult)
	{
		result = newResult;
	}
	
	/** Gets the result to be matched. */
	public String getResult()
	{
		return result;
	}
}
