/*
 * Splits a byte stream into words and hands each to the handler's foundWord in stream order.
 * isPartOfWord decides, from the current and previous character, whether a character extends the
 * word or ends it.
 */
package com.caldelin.bias.impl;

import java.io.InputStream;

class PlainTextDocumentReader extends WordEventReader implements DocumentReader {

    @Override
    public void read(InputStream is, WordEventHandler eventHandler) throws Exception {
        StringBuffer sb = new StringBuffer();
        char character = ' ';
        char lastchar = ' ';

        int read;
        // Read to the end of the stream: available() is 0 whenever no data is waiting yet.
        while ((read = is.read()) != -1) {
            // Each byte becomes one char, so a character encoded in several bytes arrives as
            // several chars.
            character = (char) read;

            if (!this.isPartOfWord(character, lastchar)) {
                if (sb.length() > 0) {
                    eventHandler.foundWord(sb.toString());
                }
                sb.setLength(0);
            } else {
                sb.append(character);
            }
            lastchar = character;
        }

        // A word running to the end of the stream has no separator after it, so it is sent here.
        if (sb.length() > 0) {
            eventHandler.foundWord(sb.toString());
        }
    }
}
