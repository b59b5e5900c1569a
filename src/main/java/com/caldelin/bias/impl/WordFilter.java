/*
 * Lower-cases a word and rejects unwanted ones by throwing a plain Exception, so rejection is
 * signalled only by that exception. Rejected are single characters, a fixed list of two- to
 * four-letter words, and anything over 20 characters.
 */
package com.caldelin.bias.impl;

class WordFilter
{
	public String filter(String word) throws Exception
	{
		// The checks run on the lower-cased word, so "The" is rejected like "the", and "Cats"
		// comes back as "cats".
		word=word.toLowerCase();
		if (word.length()==1) throw new Exception();
		if (word.length()==2)
		{
			if (word.equals("is")) throw new Exception();			
			if (word.equals("be")) throw new Exception();
			if (word.equals("an")) throw new Exception();
			if (word.equals("to")) throw new Exception();
			if (word.equals("it")) throw new Exception();
			if (word.equals("in")) throw new Exception();
			if (word.equals("of")) throw new Exception();
			if (word.equals("by")) throw new Exception();
			if (word.equals("as")) throw new Exception();
			if (word.equals("at")) throw new Exception();
			if (word.equals("we")) throw new Exception();
			if (word.equals("or")) throw new Exception();
			if (word.equals("am")) throw new Exception();
			if (word.equals("ii")) throw new Exception();
		}
		if (word.length()==3)
		{
			if (word.equals("the")) throw new Exception();
			if (word.equals("and")) throw new Exception();
			if (word.equals("are")) throw new Exception();
			if (word.equals("for")) throw new Exception();
			if (word.equals("not")) throw new Exception();
			if (word.equals("you")) throw new Exception();
			if (word.equals("get")) throw new Exception();
			if (word.equals("iii")) throw new Exception();
		}
		if (word.length()==4)
		{
			if (word.equals("with")) throw new Exception();
			if (word.equals("from")) throw new Exception();
		}
		// The empty string passes every check and is returned as it is.
		if (word.length()>20) throw new Exception();		
		return word;
	}	
}
