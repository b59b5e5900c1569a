/*
 * Breaks a WebContent's description and each of its key values into words, passing each word to a
 * WordEventHandler. Characters are grouped by isPartOfWord, which is given the previous character,
 * and words never cross line breaks.
 */
package com.caldelin.bias.impl;

import bias.app.contman.WebContent;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;

/**
 * <p>Reader implementation for Content.</p>
 */

class ContentReader extends WordEventReader {

	public void read(WebContent cont, WordEventHandler eventHandler) throws Exception {

		BufferedReader br = null;
		try {
			// StringReader rejects a null description with a NullPointerException, so the catch
			// skips a missing description but still reads the keys.
			br = new BufferedReader(new StringReader(cont.getDescription()));
			addToCache(br, eventHandler);
		} catch (NullPointerException e) {
		}

		// Add to Keys
		Iterator<String> iter = cont.getKey().keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			String value = cont.getKey().getPart(name);
			br = new BufferedReader(new StringReader(value));
			addToCache(br, eventHandler);
		}
	}

	private void addToCache(BufferedReader br, WordEventHandler eventHandler) throws Exception {
		String line;
		while ((line = br.readLine()) != null) {

			StringBuffer sb = new StringBuffer();
			char lastchar = ' ';

			for (int i = 0; i < line.length(); i++) {
				char character = line.charAt(i);

				// A rejected character ends the current word. If isPartOfWord rejects a space, "ab
				// cd" yields "ab" and then "cd".
				if (!isPartOfWord(character, lastchar)) {
					if (sb.length() > 0) {
						eventHandler.foundWord(sb.toString());
					}
					sb.setLength(0);
				} else {
					sb.append(character);
				}
				lastchar = character;
			}

			// Flushes a word that runs to the end of the line.
			if (sb.length() > 0) {
				eventHandler.foundWord(sb.toString());
			}
		}
	}
}
