/*
 * Splits characters written to it into words and passes each word to a WordEventHandler, asking a
 * PlainTextDocumentReader which characters belong to a word. Letters collect in sb until a
 * non-word character ends the word, and a word of two or more letters is reported then. Single
 * letters separated by spaces also collect in doubleSpaceCache, which a flush joins back into
 * words, so "h e l l o " reports "hello". Handler exceptions are swallowed in write and flush.
 */
package com.caldelin.bias.impl;

import java.io.Writer;
import java.util.ArrayList;

class WordEventWriter extends Writer
{
	private WordEventHandler eventHandler=null;
	private StringBuffer sb;
	/**
	 * Holds letter-spaced text such as "h e l": cleared whenever a normal word is reported, and a
	 * space is added only while it is non-empty.
	 */
	private StringBuffer doubleSpaceCache=new StringBuffer();
	private PlainTextDocumentReader checker;

	public WordEventWriter(WordEventHandler eventHandler)
	{
		super();
		this.eventHandler = eventHandler;
		sb=new StringBuffer();
		checker=new PlainTextDocumentReader();		
	}
	
	public void close()
	{
		flush();
	}
	
	public void flush()
	{
		try
		{
			writeDoubleSpaceCache();
			if (sb.length()>0)
			{
				eventHandler.foundWord(sb.toString());
				// Reported once: a later flush or close, or more text, starts a new word.
				sb.setLength(0);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void write(char[] cbuf)
	{
		write(cbuf, 0, cbuf.length);
	}

	@Override
	public void write(char[] cbuf, int off, int len)
	{
		for (int i=0; i<len; i++)
		{
			write(cbuf[i+off]);
		}
	}

	public void write(char c)
	{
		try
		{
			appendChar(c);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void write(String str)
	{
		write(str,0,str.length());
	}

	@Override
	public void write(String str, int off, int len)
	{
		write(str.toCharArray(),off,len);
	}

	/**
	 * Last character added to a word, not the last one written, so it stays ' ' only until the
	 * first word character arrives.
	 */
	private char lastchar=' ';
	
	private void appendChar(char character) throws Exception
	{
		if (!checker.isPartOfWord(character, lastchar))
		{
			// Single-letter runs are not reported here; they remain only in doubleSpaceCache.
			if (sb.length()>1)
			{
				eventHandler.foundWord(sb.toString());
				doubleSpaceCache.setLength(0);
			}
			if (character==' ')
			{
				if (lastchar==' ') writeDoubleSpaceCache();
				if (doubleSpaceCache.length()!=0) doubleSpaceCache.append(character);
			}
			sb.setLength(0);
		}
		else
		{ 
			sb.append(character);
			doubleSpaceCache.append(character);
			lastchar=character;
		}
	}
	
	private void writeDoubleSpaceCache() throws Exception
	{
		ArrayList<String> list=flattenDoubleSpaceCache();
		for (String s : list)
		{
			eventHandler.foundWord(s);
		}
	}
		
	private ArrayList<String> flattenDoubleSpaceCache() throws Exception
	{
		ArrayList<String> result=new ArrayList<>();
		// Example "h e l l o ": the space after the first letter goes to give "he l l o ", then
		// each space after a word character is deleted, leaving "hello". Text not in this
		// letter-spaced shape yields an empty list and stays in the cache.
		if (doubleSpaceCache.charAt(0)==' ') doubleSpaceCache.deleteCharAt(0);
		if (doubleSpaceCache.length() > 2
				&& checker.isAlphabeticChar(doubleSpaceCache.charAt(0))
				&& doubleSpaceCache.charAt(1) == ' ')
		{
			// so it looks like spaces between characters if this is not the case
			// then return empty list!
			doubleSpaceCache.deleteCharAt(1);
			for (int i=2; i<doubleSpaceCache.length(); i++)
			{
				if (doubleSpaceCache.charAt(i)==' ')
				{
					// There's a word here
					if (!checker.isPartOfWord(doubleSpaceCache.charAt(i-1),doubleSpaceCache.charAt(i-2)))
					{
						result.add(doubleSpaceCache.substring(0, i-1));
						doubleSpaceCache=new StringBuffer(doubleSpaceCache.substring(i));
						if (doubleSpaceCache.charAt(0)==' ') doubleSpaceCache.deleteCharAt(0);
						if (doubleSpaceCache.length() > 2
								&& checker.isAlphabeticChar(doubleSpaceCache.charAt(0))
								&& doubleSpaceCache.charAt(1) == ' ')
						{
							doubleSpaceCache.deleteCharAt(1);
							i=2;
						}
						else
						{
							break;
						}
					}
					doubleSpaceCache.deleteCharAt(i);
				}
			}
			if (doubleSpaceCache.length()>1)
			{
				result.add(doubleSpaceCache.toString());
			}
			doubleSpaceCache.setLength(0);
		}
		return result;
	}	
}
