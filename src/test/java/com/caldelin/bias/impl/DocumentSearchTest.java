/*
 * Checks full-text search over a text-searchable content topic. Items are posted with their data
 * and an index flag, then searched by sets of words with "and" or "or", and the results are
 * compared as sorted name lists. The first test posts plain text, RTF, a Word-typed byte array, a
 * generated PDF and an image, and checks case and stop-word handling. It then adds an unindexed
 * item and expects indexTopic to pick it up while passing over the image. The second test feeds
 * indexDocument a stream that arrives in two parts, and checks that WordEventWriter hands each
 * word to its consumer once through write, flush and close.
 */
package com.caldelin.bias.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.contman.ContentManagementService;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.MPRequestFactory;
import bias.test.TestBias;

/** Items' data indexed by their type's reader into documents/words, and found by word. */
class DocumentSearchTest
{
    /**
     * Stores the item first and then its bytes. put returns the new item's id, which addData
     * needs, so the two calls must come in this order. With index false the data is kept but not
     * found until the topic is rebuilt, as the memo below shows.
     */
    private static void post(ContentManagementService cms, int topic, String name, String type, byte[] data, boolean index) throws Exception
    {
        WebContent item = new WebContent();
        item.setName(name);
        item.setOwner("admin");
        item.setType(type);
        // the image goes first in the stream's date order, so the rebuild meets it first
        item.setDate(new Date(name.equals("photo") ? 1000000L : System.currentTimeMillis()));
        int id = cms.put(topic, item);
        // as ContentReceiver stores an upload: the data, indexed when the stream is searchable
        cms.addData(topic, id, data, index);
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) throws Exception
    {
        // Both the document and its content stream are closed by try-with-resources. The content
        // stream must be closed before save so that its drawing is written into the page.
        try (PDDocument document = new PDDocument())
        {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page))
            {
                stream.beginText();
                stream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                // Starts the text 72 points, one inch, from the left edge and 700 points up from
                // the bottom of the default page, so it sits near the top.
                stream.newLineAtOffset(72, 700);
                stream.showText(text);
                stream.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Sorts the names so the assertions do not depend on the order in which search returns items.
     */
    private static List<String> names(WebContentList list)
    {
        List<String> result = new ArrayList<String>();
        for (WebContent item : list)
            result.add(item.getName());
        // A null comparator sorts by the strings' natural order.
        result.sort(null);
        return result;
    }

    /**
     * Search terms go in as a set, so a repeated word counts once.
     */
    private static HashSet<String> words(String... words)
    {
        return new HashSet<String>(Arrays.asList(words));
    }

    @Test
    void uploadsAreFoundByTheirWordsAndARebuildPassesOverUnreadableItems() throws Exception
    {
        Application app = TestBias.newApplication("dsch");
        ContentManagementService cms = app.getServices().getContentManagementService();
        ContentTopic topic = new ContentTopic();
        topic.setName("library");
        topic.setTextSearchable(true);
        int id = cms.createTopic(topic);

        post(cms, id, "notes", "text/plain", "Quarterly budget figures for the harbour".getBytes(StandardCharsets.UTF_8), true);
        post(cms, id, "letter", "application/rtf",
            "{\\rtf1\\ansi{\\fonttbl\\f0 Arial;}\\f0 Harbour {\\b lighthouse} repairs\\par}".getBytes(StandardCharsets.US_ASCII), true);
        // MSWordDocumentReader splits the raw bytes into runs of ASCII letters, so a Word file is
        // indexed by the 8-bit text it holds: here the compound-file signature, then such text.
        byte[] word = new byte[64];
        byte[] magic = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 };
        System.arraycopy(magic, 0, word, 0, magic.length);
        byte[] text = "Budget minutes".getBytes(StandardCharsets.US_ASCII);
        // The text sits at offset 32 with zero bytes before and after it, so it forms its own runs
        // of letters apart from the signature.
        System.arraycopy(text, 0, word, 32, text.length);
        // typed by their names, as MPRequestFactory types an upload
        assertEquals("application/msword", MPRequestFactory.getContentType("minutes.doc"));
        // The type comes from the file name rather than a literal, so the test also pins what
        // MPRequestFactory gives for ".doc".
        post(cms, id, "minutes", MPRequestFactory.getContentType("minutes.doc"), word, true);
        post(cms, id, "report", MPRequestFactory.getContentType("report.pdf"), pdf("Annual tariffs"), true);
        // The image holds readable words but is expected never to be found: every search below for
        // budget or harbour leaves it out.
        post(cms, id, "photo", "image/png", "budget harbour".getBytes(StandardCharsets.US_ASCII), true);

        // "budget" occurs in notes and in the Word bytes' "Budget minutes", so both match.
        assertEquals(List.of("minutes", "notes"), names(cms.search(id, words("budget"), "and")));
        // The two-argument search finds both items holding harbour even though the query is upper
        // case and the letter has "Harbour", so case is folded on both sides.
        assertEquals(List.of("letter", "notes"), names(cms.search(id, words("HARBOUR"))));
        // With "and" every word must occur in the item: letter has harbour but not quarterly, so
        // only notes is left.
        assertEquals(List.of("notes"), names(cms.search(id, words("harbour", "quarterly"), "and")));
        // With "or" one word is enough: lighthouse comes from the letter's bold RTF group and
        // minutes from the Word text.
        assertEquals(List.of("letter", "minutes"), names(cms.search(id, words("lighthouse", "minutes"), "or")));
        // Only the PDF holds tariffs, so finding it shows the generated page was read back as
        // text.
        assertEquals(List.of("report"), names(cms.search(id, words("tariffs"))));
        // stop words and the RTF control words' digits are not indexed
        assertEquals(0, cms.search(id, words("the"), "or").size());

        // The rebuild skips the image (no reader) and still indexes the items after it.
        post(cms, id, "memo", "text/plain", "Lighthouse keepers".getBytes(StandardCharsets.UTF_8), false);
        // The memo was stored without indexing, so until the rebuild only the letter holds
        // lighthouse.
        assertEquals(List.of("letter"), names(cms.search(id, words("lighthouse"))));
        cms.indexTopic(id);
        assertEquals(List.of("letter", "memo"), names(cms.search(id, words("lighthouse"))));
        // After the rebuild the earlier words are still found and the photo still is not, so the
        // rebuild indexes the same items the uploads did.
        assertEquals(List.of("minutes", "notes"), names(cms.search(id, words("budget"))));
    }

    @Test
    void textThatComesInPartsOrIsFlushedGivesEachWordOnce() throws Exception
    {
        ContentManagementService cms = TestBias.newApplication("dspt").getServices().getContentManagementService();
        ContentTopic topic = new ContentTopic();
        topic.setName("parts");
        topic.setTextSearchable(true);
        int id = cms.createTopic(topic);
        WebContent item = new WebContent();
        item.setName("log");
        item.setOwner("admin");
        item.setType("text/plain");
        // The id assigned by put is set on the item before indexDocument, which is handed the item
        // itself rather than its id.
        item.setId(cms.put(id, item));
        // like a network stream, it has nothing waiting between its parts
        cms.indexDocument(id, item, new SequenceInputStream(new ByteArrayInputStream("harbour ".getBytes(StandardCharsets.US_ASCII)),
            new ByteArrayInputStream("lighthouse".getBytes(StandardCharsets.US_ASCII))));
        // Finding lighthouse shows that reading did not stop at the end of the first part, when no
        // bytes were available yet.
        assertEquals(List.of("log"), names(cms.search(id, words("lighthouse"))));

        List<String> found = new ArrayList<String>();
        // found::add collects each word the writer reports, in the order reported.
        WordEventWriter writer = new WordEventWriter(found::add);
        writer.write("harbour lights");
        writer.flush();
        writer.close();
        // A list, not a set, is compared, so a word given by both flush and close would show up
        // twice and fail the check.
        assertEquals(List.of("harbour", "lights"), found);
    }
}
