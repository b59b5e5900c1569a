package bias.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.contman.ContentIO;
import bias.app.contman.ContentKey;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.lists.List;
import bias.app.lists.ListGroup;
import bias.app.lists.ListIO;
import bias.app.lists.ListItem;
import bias.security.Group;
import bias.security.GroupList;
import bias.security.User;
import bias.security.UserList;

/** Rules the jobs rest on that the value classes and their XML forms hold. */
class CoreTypesTest
{
    @Test
    void contentKeyTextReadsBackAsAQueryFilterParsesIt()
    {
        ContentKey key = new ContentKey();
        key.addPart("colour", "red;blue");
        key.addPart("a=b", "x\\y");
        key.addPart("flag", true);
        key.addPart("none", null);
        ContentKey back = new ContentKey(key.toString());
        assertEquals(key.toMap(), back.toMap());
        assertEquals("[colour, a=b, flag, none]", back.keySet().toString());

        ContentKey typed = new ContentKey("dept=sales;region=north;dept=east");
        assertEquals("east", typed.getPart("dept"));
        assertEquals("[dept, region]", typed.keySet().toString());
    }

    @Test
    void usersAndGroupsAreFoundByName()
    {
        UserList users = new UserList();
        users.add(new User("ann"));
        users.add(new User("bob"));
        assertEquals("bob", users.get("bob").getName());
        assertNull(users.get("carl"));

        GroupList groups = new GroupList();
        Group staff = new Group();
        staff.setName("staff");
        groups.add(staff);
        assertEquals(false, groups.hasAdmin());
        Group admin = new Group();
        admin.setName("admin");
        admin.setIsAdmin(true);
        groups.add(admin);
        assertEquals(staff, groups.get("staff"));
        assertTrue(groups.hasAdmin());
    }

    @Test
    void topicAndItemsReadBackFromContentXml() throws Exception
    {
        ContentTopic topic = new ContentTopic();
        topic.setId(7);
        topic.setName("news & views");
        topic.setType("lst");
        topic.getProfile().addPart("searchable", "searchable");
        WebContentList items = new WebContentList();
        WebContent item = new WebContent();
        item.setId(3);
        item.setName("First <item>");
        item.setDescription("line one\nline \"two\"");
        item.setDate(new Date(1234567890000L));
        item.getKey().addPart("dept", "sales");
        items.add(item);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ContentIO().format(out, topic, items);
        ContentTopic read = new ContentTopic();
        WebContentList back = new ContentIO().parse(new ByteArrayInputStream(out.toByteArray()), read);

        assertEquals("news & views", read.getName());
        assertEquals("lst", read.getType());
        assertEquals("searchable", read.getProfile().getPart("searchable"));
        assertEquals(1, back.size());
        assertEquals("First <item>", back.getContent(0).getName());
        assertEquals("line one\nline \"two\"", back.getContent(0).getDescription());
        assertEquals(1234567890000L, back.getContent(0).getDate().getTime());
        assertEquals("sales", back.getContent(0).getKey().getPart("dept"));
    }

    @Test
    void listsReadBackFromListXml() throws Exception
    {
        List list = new List();
        list.setId(1);
        list.setName("menu");
        ListItem home = new ListItem();
        home.setName("Home");
        home.setPosition(2);
        list.add(home);
        ListGroup group = new ListGroup();
        group.add(list);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ListIO().format(new PrintStream(out, true), group);
        ListGroup back = ListIO.parse(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Home", back.get("menu").get(0).getName());
        assertEquals(2, back.get("menu").get(0).getPosition());
    }
}
