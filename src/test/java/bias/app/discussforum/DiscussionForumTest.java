/*
 * Covers two forum services in fresh applications. The first builds a tree of replies under a
 * plain stream item, with attachments and deletion. The second uses the e-learning service:
 * subjects are groups with their own topics, notices are items keyed with streamid=notice, replies
 * hang under notices, archiving writes a notice into the user's store, and a migration marks
 * unkeyed items as notices. Both read results back through ContentManagementService.
 */
package bias.app.discussforum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.contman.ContentManagementService;
import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.userstore.UserDirectory;
import bias.app.userstore.UserStorageService;
import bias.security.Group;
import bias.security.User;
import bias.test.TestBias;
import com.caldelin.elearn.forums.StudentActivities;

/** Threaded replies (discussforumservice) and the e-learning forum (discussionforumservice). */
class DiscussionForumTest
{
    /**
     * Builds an unsaved item whose description is derived from its heading.
     */
    private static WebContent item(String name, String owner)
    {
        WebContent item = new WebContent();
        item.setName(name);
        item.setDescription(name + " text");
        item.setOwner(owner);
        return item;
    }

    /**
     * Collects headings in the list's own order; callers sort first where the order matters.
     */
    private static List<String> names(WebContentList list)
    {
        List<String> result = new ArrayList<String>();
        for (WebContent item : list)
            result.add(item.getName());
        return result;
    }

    @Test
    void repliesToAThreadAndToAReplyWithAnAttachment() throws Exception
    {
        Application app = TestBias.newApplication("dfrm");
        DiscussionForumService forum = app.getServices().getDiscussionForumService();
        ContentManagementService cms = app.getServices().getContentManagementService();
        ContentTopic topic = new ContentTopic();
        topic.setName("forum");
        int forumId = cms.createTopic(topic);
        // a thread is a plain item of the stream
        int thread = cms.put(forumId, item("Opening hours", "admin"));

        byte[] attachment = "timetable".getBytes(StandardCharsets.UTF_8);
        // The attachment is stored as the reply item's data, and null means the reply has none.
        int first = forum.addReply(forumId, thread, item("Re: hours", "admin"), attachment);
        int second = forum.addReply(forumId, thread, item("Re: hours again", "admin"), null);
        // A reply's parent can itself be a reply; getReplies returns only direct children, two
        // under the thread and one under the first reply.
        int nested = forum.addReply(forumId, first, item("Re: Re: hours", "admin"), null);

        WebContentList replies = forum.getReplies(forumId, cms.getContentItem(forumId, thread));
        // Sorted by heading because the assertion needs a fixed order.
        assertEquals(List.of("Re: hours", "Re: hours again"), names(replies.sortByHeading(true)));
        assertArrayEquals(attachment, cms.getData(forumId, first));
        assertEquals(List.of("Re: Re: hours"), names(forum.getReplies(forumId, cms.getContentItem(forumId, first))));

        // Deleting the second reply removes its item, while the nested reply under the first stays
        // in place.
        forum.deleteReply(forumId, thread, second);
        assertNull(cms.getContentItem(forumId, second));
        assertEquals(List.of("Re: hours"), names(forum.getReplies(forumId, cms.getContentItem(forumId, thread))));
        assertEquals(nested, forum.getReplies(forumId, cms.getContentItem(forumId, first)).getContent(0).getId());
    }

    @Test
    void subjectsTopicsNoticesRepliesAndMigration() throws Exception
    {
        Application app = TestBias.newApplication("elrn");
        // Named in full because it shares its simple name with this package's
        // DiscussionForumService; it is fetched by service name and cast.
        com.caldelin.elearn.forums.DiscussionForumService forums =
            (com.caldelin.elearn.forums.DiscussionForumService) app.getServices().getService("discussionforumservice", true);
        ContentManagementService cms = app.getServices().getContentManagementService();
        User admin = app.getRealm().getElementManager().getAdminUser();

        // A subject is a group; its topic is named "SBJCT TPC " followed by the group's id, and
        // ann sees it through her activities once she is in the group.
        Group maths = forums.newSubject(admin, "maths", "Mathematics");
        User ann = new User("ann");
        ann.setEmail("ann@test.example");
        app.getRealm().getElementManager().addUser(admin, ann, "secret");
        app.getRealm().getElementManager().assignUserToGroup(admin, "ann", "maths");

        String subjectTopic = "SBJCT TPC " + maths.getId();
        ContentTopicList topics = forums.getTopicsForSubject(maths.getId());
        assertEquals(1, topics.size());
        assertEquals(subjectTopic, topics.getTopic(0).getName());
        StudentActivities activities = forums.getAllActivities(ann);
        assertEquals(subjectTopic, activities.getTopics("maths").getTopic(0).getName());

        int topicid = topics.getTopic(0).getId();
        WebContent notice = item("Homework", "admin");
        notice.setDescription("Sums <b>1</b> & 2");
        // The key part streamid=notice is what getNoticesInTopic selects on.
        notice.getKey().addPart("streamid", "notice");
        int noticeid = cms.put(topicid, notice);
        forums.addReply(ann, topicid, noticeid, item("My answer", "ann"));
        assertEquals(List.of("Homework"), names(forums.getNoticesInTopic(topicid)));
        assertEquals(List.of("My answer"), names(forums.getRepliesToNotice(topicid, noticeid)));
        assertEquals(1, forums.getNumberReplies(topicid, noticeid));
        // archiving writes the notice with its replies into the user's store
        cms.addData(topicid, noticeid, "sums".getBytes(StandardCharsets.UTF_8), false);
        forums.archiveNotice(admin, "ann", topicid, noticeid);
        UserStorageService store = app.getServices().getUserStorageService();
        UserDirectory archive = store.getContents("ann", "/archive");
        // Sorted because the store's listing order is not fixed.
        assertEquals(List.of("Homework_admin_" + noticeid + ".html", "_biascnt_" + noticeid),
            archive.getFiles().stream().sorted().toList());
        ByteArrayOutputStream summary = new ByteArrayOutputStream();
        store.getFile(summary, archive, "Homework_admin_" + noticeid + ".html");
        assertTrue(summary.toString(StandardCharsets.UTF_8).contains("My answer\nMy answer text"), summary.toString());
        // the users' markup stays text inside the archive's text area
        assertTrue(summary.toString(StandardCharsets.UTF_8).contains("INFO: Sums &lt;b&gt;1&lt;/b&gt; &amp; 2\n"), summary.toString());

        // an item posted before notices were keyed is marked as a notice by the migration
        int older = cms.put(topicid, item("Old notice", "admin"));
        List<String> results = new ArrayList<String>();
        forums.migrateReplies(results);
        // The migration reports a count per subject; here it is the one unkeyed item.
        assertTrue(results.contains("subject maths : 1"), results.toString());
        assertTrue(names(forums.getNoticesInTopic(topicid)).containsAll(List.of("Homework", "Old notice")));

        // Deleting the notice also removes its reply, so a search of the topic finds only the
        // older item.
        forums.deleteTopicNotice("admin", topicid, noticeid);
        assertEquals(List.of("Old notice"), names(cms.search(topicid)));
        assertEquals(older, cms.search(topicid).getContent(0).getId());
    }
}
