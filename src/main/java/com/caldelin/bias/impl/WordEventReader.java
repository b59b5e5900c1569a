package com.caldelin.bias.impl;

abstract class WordEventReader
{
	/**
	 * Base for readers that search text for words
	 */

	public boolean isAlphabeticChar(int character)
	{
		// A-Z
		if (character>64 && character<91) return true;
		// a-z
		if (character>96 && character<123) return true;
		return false;
	}
	
	/**
	 * Only ASCII letters count, so accented letters split words. An apostrophe joins only after a
	 * letter, keeping "don't" whole.
	 */
	public boolean isPartOfWord(int character, int lastchar)
	{
		if (isAlphabeticChar(character)) return true;
		// apostrophe following a letter
		if ((character==39) &&  isAlphabeticChar(lastchar)) return true;
		return false;
	}
}
