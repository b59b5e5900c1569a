package com.caldelin.bias.impl;

import java.io.InputStream;

/**
 * Reader interface - {@link WordEventHandler} is called for each word detected
 * in the content
 */
interface DocumentReader {

	/**
	 * Read input from is and send words to wordhandler. This basic method doesnt
	 * perform word filtering so filter both in the wordhandler call and in the read
	 * 
	 * @param is the input stream to parse 
	 * @param wordhandler The WordEventHandler to send words too
	 * @throws Exception on any error
	 */
	public void read(InputStream is, WordEventHandler wordhandler) throws Exception;
}
