/*
 * Reads documents exactly as PlainTextDocumentReader does, taking all of its word splitting
 * unchanged.
 */
package com.caldelin.bias.impl;

class MSWordDocumentReader extends PlainTextDocumentReader implements DocumentReader {

}
