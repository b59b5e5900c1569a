/*
 * Builds a dictionary on a content topic of type "dic" and runs its entries through add, lookup,
 * getAll, find, update and remove in DictionaryService. Entry names are matched without regard to
 * case and returned in lower case, sorted. Unknown entries and unknown dictionaries make the calls
 * throw.
 */
package bias.app.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.test.TestBias;

/** Dictionary entries with their meaning, related words and information. */
class DictionaryTest
{
    /**
     * Fills an entry's four fields; words and info may be null.
     */
    private static DictionaryEntry entry(String name, String meaning, String words, String info)
    {
        DictionaryEntry entry = new DictionaryEntry();
        entry.setName(name);
        entry.setMeaning(meaning);
        entry.setRelatedWords(words);
        entry.setInformation(info);
        return entry;
    }

    @Test
    void entriesAreAddedLookedUpUpdatedListedAndRemoved() throws Exception
    {
        Application app = TestBias.newApplication("dict");
        ContentTopic topic = new ContentTopic();
        topic.setName("glossary");
        topic.setType("dic");
        // A topic of type "dic" is what getDictionary then finds by its name.
        app.getServices().getContentManagementService().createTopic(topic);
        DictionaryService dictionary = app.getServices().getDictionaryService();
        assertEquals("glossary", dictionary.getDictionary("glossary").getName());

        dictionary.add("glossary", entry("Harbour", "A sheltered port", "haven, port", "Old English herebeorg"), "admin");
        dictionary.add("glossary", entry("anchor", "Holds a ship in place", null, null), "admin");
        // Names clash regardless of case, so "HARBOUR" is refused once "Harbour" exists.
        assertThrows(Exception.class, () -> dictionary.add("glossary", entry("HARBOUR", "again", null, null), "admin"));

        DictionaryEntry found = dictionary.lookup("glossary", "HARBOUR");
        assertEquals("A sheltered port", found.getMeaning());
        assertEquals("haven, port", found.getRelatedWords());
        assertEquals("Old English herebeorg", found.getInformation());
        // Names come back in lower case and sorted: "Harbour" is listed as harbour, after anchor.
        assertEquals(List.of("anchor", "harbour"), dictionary.getAll("glossary"));
        // The search ignores case: "HA" finds harbour but not anchor.
        assertEquals(List.of("harbour"), dictionary.find("glossary", "HA"));

        // an entry given by name only replaces the stored one's meaning, words and information
        dictionary.update("glossary", entry("harbour", "A port for ships", "dock", "Middle English"), "admin");
        found = dictionary.lookup("glossary", "harbour");
        assertEquals("A port for ships", found.getMeaning());
        assertEquals("dock", found.getRelatedWords());
        assertEquals("Middle English", found.getInformation());

        // Removal also ignores case; afterwards looking up or updating the removed name throws, as
        // does asking for a dictionary with no topic.
        dictionary.remove("glossary", "Harbour");
        assertThrows(Exception.class, () -> dictionary.lookup("glossary", "harbour"));
        assertThrows(Exception.class, () -> dictionary.update("glossary", entry("harbour", "x", null, null), "admin"));
        assertThrows(Exception.class, () -> dictionary.getAll("no such dictionary"));
        assertEquals(List.of("anchor"), dictionary.getAll("glossary"));
    }
}
