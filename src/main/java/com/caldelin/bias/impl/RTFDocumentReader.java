/*
 * Reads RTF documents only through the behaviour it inherits from PlainTextDocumentReader, adding
 * none of its own.
 */
package com.caldelin.bias.impl;

class RTFDocumentReader extends PlainTextDocumentReader implements DocumentReader {
}
