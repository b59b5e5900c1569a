/*
 * Callback that receives each word a WordEventWriter reports.
 */
package com.caldelin.bias.impl;

interface WordEventHandler
{
	void foundWord(String word) throws Exception;	
}
