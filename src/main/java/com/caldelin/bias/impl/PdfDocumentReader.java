/*
 * Adapts PDF input to the word reader interface: the whole stream is read into memory, PDFBox
 * extracts the text, and the plain-text reader produces the word events.
 */
package com.caldelin.bias.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Takes the text of a PDF document with PDFBox and splits it into words with the plain-text reader.
 */
class PdfDocumentReader implements DocumentReader {

    @Override
    public void read(InputStream is, WordEventHandler eventHandler) throws Exception {
        String text;
        // The try block closes the document before the text is passed on; characters with no
        // Latin-1 byte become '?' in the encoding below.
        try (PDDocument document = Loader.loadPDF(is.readAllBytes())) {
            text = new PDFTextStripper().getText(document);
        }
        // The plain-text reader takes each byte as a character, so the text goes to it in Latin-1.
        new PlainTextDocumentReader().read(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), eventHandler);
    }
}
