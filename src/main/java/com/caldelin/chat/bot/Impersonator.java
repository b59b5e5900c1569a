/*
 * Prints text to standard output: speak hands it to Debug, so a subclass can override either one
 * to change where output goes.
 */
package com.caldelin.chat.bot;

/**
 * Impersonator
 *
 * Acts as an impersonator.
 *
 */
public class Impersonator
{
	
	/**
	 * Speaks to stdout, but in this case, speaking is
	 * extremely literal: the Bot "speaks" to the "screen".
	 * Most bots will want to override this function.
	 * <br><br>
	 * @param value
	 */
	protected void speak(String value)
	{
		Debug(value);
	}
	
	/**
	 * Internal debugging function.
	 * @param value
	 */
	protected void Debug(String value)
	{
		System.out.println(value);
	}

}
