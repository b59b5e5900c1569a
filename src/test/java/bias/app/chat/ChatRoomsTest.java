/*
 * Runs the chat service of a fresh application: rooms and chatlets are added and removed through
 * ChatService, and each change is checked against the application's chat.xml and its content
 * topics, first with a chat server and then after the server's port property is removed. TestChat
 * clients log in over a socket to drive the transcript chatlet and a ChatBot whose knowledge sits
 * in an XML file in the resource folder. The bot's console entry point is also run, with standard
 * input and output swapped for in-memory streams.
 */
package bias.app.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.User;
import bias.test.TestBias;
import com.caldelin.chat.ChatMessage;
import com.caldelin.chat.TestChat;
import com.caldelin.chat.bot.ChatBot;
import com.caldelin.chat.server.BIASLoggingChatlet;
import com.vaultagemedia.apputils.config.Configuration;

/**
 * Rooms and chatlets of the chat service (chat.xml and "cht" topics), with and without the chat
 * server; the transcript chatlet and the bot in a room, over a real socket; the bot's console test.
 */
class ChatRoomsTest
{
    /**
     * One impersonator named zap with a single conversation that answers "hello zap" with "hi
     * there"; both bot tests write it as the bot's file, and the first later checks that the saved
     * file still holds that response.
     */
    private static final String KNOWS =
        "<impersonator name=\"zap\"><conversation><input>hello zap</input><response>hi there</response></conversation></impersonator>";

    /**
     * Sets the chatlet's user name and derives its description from it, then returns the same
     * object so it can be passed inline to addChatlet; the user name is the one later given to
     * removeChatlet and, for the bot, the sender clients see.
     */
    private static Chatlet chatlet(Chatlet c, String name)
    {
        c.setUserName(name);
        c.setDescription(name + " chatlet");
        return c;
    }

    /**
     * Reads the file fresh on every call, so each assertion sees what the service wrote last.
     */
    private static String chatXml(Application app) throws Exception
    {
        return Files.readString(new File(app.getConfiguration().getResourceDir(), "chat.xml").toPath());
    }

    @Test
    void roomsAndChatletsLiveInChatXmlAndTopicsAndTheScribeKeepsTheTranscript() throws Exception
    {
        TestChat.port();
        Application app = TestBias.newApplication("chr");
        User admin = app.getRealm().getElementManager().getAdminUser();
        ChatService chat = app.getServices().getChatService();
        // The room is backed by a content topic of the same name; its id must equal that topic's
        // id, both as returned and as read back through getRooms.
        ChatRoom lobby = chat.addRoom(admin, "lobby", "Main room", true);
        chat.addChatlet(admin, "lobby", chatlet(new BIASLoggingChatlet(), "_scribe"), true);
        int topic = app.getServices().getContentManagementService().getTopic("lobby").getId();
        assertEquals(topic, lobby.getId());
        assertEquals(topic, chat.getRooms().get("lobby").getId(), "read back from chat.xml");
        // The chatlet is persisted with its class name in a classname attribute; the second
        // argument prints the whole file if the check fails.
        assertTrue(chatXml(app).contains("classname=\"" + BIASLoggingChatlet.class.getName() + "\""), chatXml(app));

        // The window starts one minute before the message, so the single line the scribe logs
        // falls inside it even if the clocks differ a little.
        Date since = new Date(System.currentTimeMillis() - 60000);
        TestChat c = TestChat.in(app.getName(), "admin", "password", false, "lobby");
        c.ask(ChatMessage.MSG_CHAT, "for the record");
        c.bye();
        // The scribe stores each chat line as a content item whose owner is the sender and whose
        // description is the text, so exactly one item is expected.
        WebContentList lines = chat.getTranscript("lobby", since);
        assertEquals(1, lines.size());
        WebContent line = lines.getContent(0);
        assertEquals("admin", line.getOwner());
        assertEquals("for the record", line.getDescription());

        // The chatlet is removed before the room, and chat.xml is reread after each step; once the
        // room is gone, looking up its backing topic must throw.
        chat.removeChatlet(admin, "lobby", "_scribe");
        assertFalse(chatXml(app).contains("_scribe"));
        chat.removeRoom(admin, "lobby", true);
        assertNull(chat.getRooms().get("lobby"));
        assertFalse(chatXml(app).contains("lobby"));
        assertThrows(Exception.class, () -> app.getServices().getContentManagementService().getTopic("lobby"));
    }

    @Test
    void roomsAndChatletsChangeWithoutAChatServer() throws Exception
    {
        TestBias.init();
        // Taking the port out of the shared configuration before BIAS.init makes it start with no
        // chat server, which the null check confirms.
        Configuration.navigator().getProperties().remove("bias.chatserver.port");
        try
        {
            BIAS.init(new BIASConfiguration());
            assertNull(BIAS.getChatserver());
            Application app = TestBias.newApplication("chn");
            User admin = app.getRealm().getElementManager().getAdminUser();
            ChatService chat = app.getServices().getChatService();
            // Even without a server, adding and removing rooms and chatlets still rewrites
            // chat.xml.
            chat.addRoom(admin, "lobby", "Main room", true);
            chat.addChatlet(admin, "lobby", chatlet(new BIASLoggingChatlet(), "_scribe"), true);
            assertTrue(chatXml(app).contains("_scribe"));
            chat.removeChatlet(admin, "lobby", "_scribe");
            chat.removeRoom(admin, "lobby", true);
            assertFalse(chatXml(app).contains("lobby"));
        }
        finally
        {
            // Runs whatever the outcome, because the port property removed above belongs to
            // configuration that later tests share.
            TestChat.port();
        }
    }

    @Test
    void botAnswersFromItsFileLearnsAndSavesWhatItKnows() throws Exception
    {
        TestChat.port();
        Application app = TestBias.newApplication("chb");
        // The knowledge file is zap.xml, matching the bot's user name, and it is written before
        // the chatlet is added.
        File knows = new File(app.getConfiguration().getResourceDir(), "zap.xml");
        Files.writeString(knows.toPath(), KNOWS);
        User admin = app.getRealm().getElementManager().getAdminUser();
        ChatService chat = app.getServices().getChatService();
        chat.addRoom(admin, "lobby", "Main room", true);
        chat.addChatlet(admin, "lobby", chatlet(new ChatBot(), "zap"), true);

        TestChat c = TestChat.in(app.getName(), "admin", "password", false, "lobby");
        c.tell(ChatMessage.MSG_CHAT, "hello zap");
        // The answer comes from the chatlet, so its sender is the bot's user name, not the admin
        // who spoke.
        assertEquals("zap", c.next(ChatMessage.MSG_CHAT, "hi there").getSender());
        // A command starts with the bot's name, then takeaction and further key=value parts split
        // by semicolons; teaching one response1 is confirmed by a whisper naming the count and the
        // request.
        c.tell(ChatMessage.MSG_CHAT, "zap takeaction=teach;request=what time zap;response1=time to chat");
        assertEquals("zap", c.next(ChatMessage.MSG_WHISPER, "Learned 1 responses from what time zap").getSender());
        c.tell(ChatMessage.MSG_CHAT, "what time zap");
        c.next(ChatMessage.MSG_CHAT, "time to chat");
        // This save writes the taught "what time zap" into zap.xml before the reboot switches the
        // bot to other.xml; the file check at the end depends on it.
        c.tell(ChatMessage.MSG_CHAT, "zap takeaction=writefile");
        c.next(ChatMessage.MSG_WHISPER, null);

        // a command after other words, a part without a value; the file rebooted from is the bot's file
        File other = new File(knows.getParentFile(), "other.xml");
        Files.writeString(other.toPath(), KNOWS);
        c.tell(ChatMessage.MSG_CHAT, "ok zap takeaction=reboot;file=other.xml");
        c.next(ChatMessage.MSG_WHISPER, "rebooted from other.xml");
        c.tell(ChatMessage.MSG_CHAT, "zap takeaction=sayfile;please");
        // sayfile whispers a canonical path, so it is compared with other.xml's canonical path
        // rather than the path as built.
        assertEquals(other.getCanonicalPath(), c.next(ChatMessage.MSG_WHISPER, null).getBody());

        // the bot does not answer itself when its answer names it
        c.tell(ChatMessage.MSG_CHAT, "zap takeaction=teach;request=who is zap;response1=zap is my name");
        c.next(ChatMessage.MSG_WHISPER, "Learned 1 responses from who is zap");
        c.tell(ChatMessage.MSG_CHAT, "who is zap");
        c.next(ChatMessage.MSG_CHAT, "zap is my name");
        // The pause leaves time for any reply the bot would make to its own line before the heard
        // messages are checked.
        Thread.sleep(500);
        assertFalse(c.heard.stream().anyMatch(m -> "zap is my name".equals(m.getBody())));

        // a possessed bot says what its possessor says
        c.tell(ChatMessage.MSG_CHAT, "zap takeaction=possess;user=admin");
        c.tell(ChatMessage.MSG_CHAT, "I am the bot now");
        String one = c.next(ChatMessage.MSG_CHAT, "I am the bot now").getSender();
        String two = c.next(ChatMessage.MSG_CHAT, "I am the bot now").getSender();
        assertTrue("zap".equals(one) || "zap".equals(two), one + " " + two);
        c.bye();
        String saved = Files.readString(knows.toPath());
        assertTrue(saved.contains("<input>what time zap</input>") && saved.contains("<response>hi there</response>"), saved);
    }

    @Test
    void botConsoleTestAnswersWhatItKnowsAndIsTaught() throws Exception
    {
        // A temporary file is used because main takes the knowledge file's path as its only
        // argument; it is deleted in the finally.
        File knows = File.createTempFile("zap", ".xml");
        Files.writeString(knows.toPath(), KNOWS);
        // main reads lines from standard input and prints answers to standard output, so both real
        // streams are kept and restored in the finally for the tests that follow.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        try
        {
            // Three lines: a known input, a teach command, then the taught input; the test relies
            // on main returning once this input runs out.
            System.setIn(new ByteArrayInputStream(
                "hello zap\nzap takeaction=teach;request=bye zap;response1=see you\nbye zap\n".getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on and UTF-8 is used here and when decoding below, so nothing printed
            // is lost or misread.
            System.setOut(new PrintStream(said, true, StandardCharsets.UTF_8));
            ChatBot.main(new String[] {knows.getPath()});
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
            knows.delete();
        }
        // Each answer appears on its own line, prefixed with the bot's name and a colon.
        String console = said.toString(StandardCharsets.UTF_8);
        assertTrue(console.contains("zap: hi there\n") && console.contains("zap: Learned 1 responses from bye zap\n")
            && console.contains("zap: see you\n"), console);
    }
}
