/*
 * Tests the list service in two forms. The default form keeps lists and items in the database. The
 * file-backed form, swapped in with addService, reads and writes the resource file menu.xml. The
 * helpers item and items build items carrying an "_info" key part and flatten a list into sorted
 * "name:position:info:visible" strings, so assertions do not depend on the order of retrieval. The
 * tests cover positions given on insertion and renumbered after a delete, reading back in position
 * order, and a malformed menu.xml being left untouched.
 */
package bias.app.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.test.TestBias;

/** Lists in the database (the default service) and menus in the file menu.xml. */
class ListServiceTest
{
    /**
     * The owner is set explicitly, and the info text goes in as the "_info" key part, which
     * getInfo is expected to return.
     */
    private static ListItem item(String name, String info)
    {
        ListItem item = new ListItem();
        item.setName(name);
        item.setOwner("admin");
        item.getKey().addPart("_info", info);
        return item;
    }

    /** Each item as name:position:info:visible. */
    private static java.util.List<String> items(List list)
    {
        java.util.List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
        {
            ListItem item = list.get(i);
            // The "_visible" part is never set by item, so the expected "true" shows that stored
            // items are given it.
            result.add(item.getName() + ":" + item.getPosition() + ":" + item.getInfo() + ":" + item.getKey().getPart("_visible"));
        }
        // Sorting the whole strings puts them in name order, so each position is checked only
        // through the number inside its string.
        result.sort(null);
        return result;
    }

    @Test
    void listsKeepTheirItemsInOrderWhenOneIsDeleted() throws Exception
    {
        Application app = TestBias.newApplication("lsts");
        ListService lists = app.getServices().getListService();
        List menu = new List();
        menu.setName("menu");
        menu.setDescription("Main menu");
        lists.add(menu);
        // Items added one at a time get positions in the order they are added: Home 0, About 1,
        // Contact 2, as the expected strings show.
        lists.addListItem("menu", item("Home", "index.jsp"));
        lists.addListItem("menu", item("About", "about.jsp"));
        lists.addListItem("menu", item("Contact", "contact.jsp"));

        assertEquals(java.util.List.of("menu"), lists.getNames());
        assertEquals("Main menu", lists.getAll().get("menu").getDescription());
        List stored = lists.get("menu");
        assertEquals(java.util.List.of("About:1:about.jsp:true", "Contact:2:contact.jsp:true", "Home:0:index.jsp:true"), items(stored));

        // Ids are given on storing, so the id of About is looked up from the stored list before
        // deleting.
        int about = 0;
        for (int i = 0; i < stored.size(); i++)
            if (stored.get(i).getName().equals("About"))
                about = stored.get(i).getId();
        // Deleting About at position 1 moves Contact from 2 down to 1, while Home keeps 0, so
        // positions stay contiguous.
        lists.deleteListItem("menu", about);
        assertEquals(java.util.List.of("Contact:1:contact.jsp:true", "Home:0:index.jsp:true"), items(lists.get("menu")));

        // Once deleted, the name is gone, and get on it returns an empty list rather than null or
        // an exception.
        lists.delete("menu");
        assertEquals(0, lists.getNames().size());
        assertEquals(0, lists.get("menu").size());
    }

    @Test
    void listItemsComeBackInTheOrderOfTheirPositions() throws Exception
    {
        ListService lists = TestBias.newApplication("lord").getServices().getListService();
        // Stored in the order Shipped, Received, Packed, dated Packed, Shipped, Received and headed
        // Packed, Received, Shipped: neither the rows, nor the time or heading index, give the order
        // of the positions.
        List stages = new List();
        stages.setName("stages");
        String[] names = { "Shipped", "Received", "Packed" };
        // Positions 2, 0, 1 for Shipped, Received, Packed mean that reading back by position must
        // give Received (0), Packed (1), Shipped (2).
        int[] positions = { 2, 0, 1 };
        // These dates put Packed first, then Shipped, then Received, which is not the position
        // order, so sorting by date would fail the assertion.
        long[] dates = { 2000000L, 3000000L, 1000000L };
        for (int i = 0; i < names.length; i++)
        {
            ListItem stage = item(names[i], "");
            stage.setPosition(positions[i]);
            stage.setDate(new Date(dates[i]));
            stages.add(stage);
        }
        // The list and all its items are stored in one call, unlike addListItem, which adds a
        // single item.
        lists.add(stages);

        List stored = lists.get("stages");
        java.util.List<String> order = new ArrayList<String>();
        for (int i = 0; i < stored.size(); i++)
            order.add(stored.get(i).getName());
        assertEquals(java.util.List.of("Received", "Packed", "Shipped"), order);
    }

    @Test
    void menusAreReadFromAndWrittenToMenuXml() throws Throwable
    {
        Application app = TestBias.newApplication("menu");
        // menu.xml is written before the file-backed service is swapped in, so that service starts
        // with one list "top" holding the item Home.
        File file = new File(app.getConfiguration().getResourceDir(), "menu.xml");
        Files.writeString(file.toPath(),
            "<lists>\n  <list id=\"1\" name=\"top\" description=\"Top bar\">\n"
            + "    <item id=\"5\" name=\"Home\" owner=\"admin\">\n      <part name=\"_info\" value=\"index.jsp\"/>\n    </item>\n"
            + "  </list>\n</lists>\n", StandardCharsets.UTF_8);
        // the file-backed service in place of the default one
        app.getServices().addService("listservice", "com.caldelin.bias.impl.ListServiceImpl");
        ListService menus = app.getServices().getListService();

        assertEquals(java.util.List.of("top"), menus.getNames());
        assertEquals("index.jsp", menus.get("top").get(0).getInfo());

        List side = new List();
        side.setName("side");
        side.setDescription("Side bar");
        side.add(item("Help", "help.jsp"));
        // Adding a list rewrites menu.xml, as the check on its text shows. getNames then keeps the
        // order of adding: top, then side.
        menus.add(side);
        assertTrue(Files.readString(file.toPath()).contains("help.jsp"));
        assertEquals(java.util.List.of("top", "side"), menus.getNames());
        assertEquals("Help", menus.get("side").get(0).getName());
        // Deleting a list drops it from the file-backed service's names as well.
        menus.delete("top");
        assertEquals(java.util.List.of("side"), menus.getNames());
        // items are kept with their list; single items are not stored on their own
        assertThrows(Exception.class, () -> menus.addListItem("side", item("Back", "back.jsp")));
    }

    @Test
    void aMenuFileThatCannotBeReadIsNotWrittenOver() throws Throwable
    {
        Application app = TestBias.newApplication("menr");
        File file = new File(app.getConfiguration().getResourceDir(), "menu.xml");
        // written by hand, with the closing tag forgotten
        String text = "<lists>\n  <list id=\"1\" name=\"top\" description=\"Top bar\">\n  </list>\n";
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        List side = new List();
        side.setName("side");
        // Both the swap and the add sit inside the lambda, because either one may be where the
        // malformed file is read and fails. Throwable catches errors as well as exceptions.
        assertThrows(Throwable.class, () -> {
            app.getServices().addService("listservice", "com.caldelin.bias.impl.ListServiceImpl");
            app.getServices().getListService().add(side);
        });
        // The hand-written text must come back unchanged, so a failed read never leads to the file
        // being replaced.
        assertEquals(text, Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
