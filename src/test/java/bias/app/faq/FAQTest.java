/*
 * Checks that FAQ entries added under two topics come back per topic with their question, answer
 * and owner. It also checks that a second topic with a name already in use is refused with
 * StreamExistsException. Entries are built by the faq helper, read back through getList and cast
 * to FAQ.
 */
package bias.app.faq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.contman.StreamExistsException;
import bias.app.contman.WebContent;
import bias.test.TestBias;

/** FAQ topics holding questions with their answers. */
class FAQTest
{
    /**
     * The question goes in as the name and the answer as the description; the test reads them back
     * through getQuestion and getAnswer, so it relies on that mapping.
     */
    private static FAQ faq(String question, String answer)
    {
        FAQ faq = new FAQ();
        faq.setName(question);
        faq.setDescription(answer);
        return faq;
    }

    @Test
    void questionsAreListedWithTheirAnswersPerTopic() throws Exception
    {
        Application app = TestBias.newApplication("faq");
        FAQService service = app.getServices().getFAQService();
        int help = service.addTopic("help", "Help desk");
        int billing = service.addTopic("billing", "Invoices");
        service.addFAQ(help, faq("How do I log on?", "With your e-mail address."));
        service.addFAQ(help, faq("Where are my files?", "In the file store."));
        service.addFAQ(billing, faq("When am I charged?", "Monthly."));
        // "help" already exists, so reusing the name must throw rather than make a second topic.
        assertThrows(StreamExistsException.class, () -> service.addTopic("help", "again"));

        List<String> list = new ArrayList<String>();
        for (WebContent item : service.getList(help))
            list.add(((FAQ) item).getQuestion() + " " + ((FAQ) item).getAnswer() + " " + item.getOwner());
        // Sorting makes the check independent of the order getList returns. The expected owner is
        // admin, although the helper never sets one.
        list.sort(null);
        assertEquals(List.of("How do I log on? With your e-mail address. admin", "Where are my files? In the file store. admin"), list);
        // The billing topic holds only its own entry, so entries are not mixed between topics.
        assertEquals(1, service.getList(billing).size());
    }
}
