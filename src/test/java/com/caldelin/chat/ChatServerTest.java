/*
 * Exercises the chat server over real sockets through TestChat clients, and the web chat through
 * TestBias.Browser pages. A shared application, set up once, holds two rooms and a second user;
 * one of the rooms is also added as a protected realm resource. The tests cover log-on, room
 * change, broadcast, whisper, user lists and leaving. They also cover refused requests, which are
 * answered under the request's id, and joining a web session by its secret to check resource
 * rights and run actions. Finally they check the client page's applet parameters and an action
 * posted from the web reaching a socket client.
 */
package com.caldelin.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.chat.ChatService;
import bias.security.User;
import bias.test.TestBias;
import com.caldelin.chat.server.SimpleChatServerConfig;

/**
 * The socket chat server that BIAS.init starts, and the web chat: clients on real sockets
 * of this machine, and pages through the embedded web server.
 */
class ChatServerTest
{
    /**
     * Shared by all tests and set once in rooms before any of them runs.
     */
    private static Application app;

    /** An application with the open room "lobby", the protected room "vault" and a second user "bob". */
    @BeforeAll
    static void rooms() throws Exception
    {
        // Makes sure the chat server runs on its free port before the application is made.
        TestChat.port();
        app = TestBias.newApplication("cht");
        User admin = app.getRealm().getElementManager().getAdminUser();
        ChatService chat = app.getServices().getChatService();
        chat.addRoom(admin, "lobby", "Main room", true);
        chat.addRoom(admin, "vault", "Locked room", true);
        // The vault's content topic becomes a realm resource, and the later tests expect entering,
        // reading and writing it to be refused.
        app.getRealm().getElementManager().addResource(admin, app.getServices().getContentManagementService().getTopic("vault"));
        app.getRealm().getElementManager().addUser(admin, new User("bob"), "pw");
    }

    @Test
    void twoClientsLogOnEnterChatWhisperListAndLeave() throws Exception
    {
        TestChat ann = new TestChat();
        // The log-on body is application, user, password and the join-session flag, separated by
        // semicolons.
        ChatMessage ok = ann.ask(ChatMessage.MSG_LOGON_REQ, app.getName() + ";admin;password;false");
        assertEquals(ChatMessage.MSG_LOGON_OK, ok.getMessageType());
        assertEquals("lobby", ok.getBody(), "the first room the user may enter");
        // Entering a room is answered with a change-room notice carrying the request's id.
        assertEquals(ChatMessage.MSG_CHANGEROOM_NTF, ann.ask(ChatMessage.MSG_CHANGEROOM_REQ, "lobby").getMessageType());

        TestChat bob = new TestChat();
        bob.ask(ChatMessage.MSG_LOGON_REQ, app.getName() + ";bob;pw;false");
        assertEquals("lobby:Main room;", bob.ask(ChatMessage.MSG_GETROOMS_REQ, null).getBody());
        bob.ask(ChatMessage.MSG_CHANGEROOM_REQ, "lobby");
        // Ann is told of bob's arrival by an enter-room notice whose body is his name.
        ann.next(ChatMessage.MSG_ENTERROOM_NTF, "bob");

        bob.tell(ChatMessage.MSG_CHAT, "hello all");
        assertEquals("bob", ann.next(ChatMessage.MSG_CHAT, "hello all").getSender());
        // The sender also hears its own chat line, so it is taken out of bob's queue.
        bob.next(ChatMessage.MSG_CHAT, "hello all");

        // The whisper body is recipient;text, and the recipient receives only the text.
        ann.tell(ChatMessage.MSG_WHISPER, "bob;psst");
        assertEquals("admin", bob.next(ChatMessage.MSG_WHISPER, "psst").getSender());

        String users = ann.ask(ChatMessage.MSG_GETUSERS_REQ, null).getBody();
        // Each name in the user list ends with a semicolon; the order is not checked.
        assertTrue(users.contains("admin;") && users.contains("bob;"), users);

        bob.bye();
        ann.next(ChatMessage.MSG_LEAVEROOM_NTF, "bob");
        // After bob logs off, only admin remains in the list.
        assertEquals("admin;", ann.ask(ChatMessage.MSG_GETUSERS_REQ, null).getBody());
        ann.bye();
    }

    @Test
    void refusalsReplyToTheRequest() throws Exception
    {
        TestChat c = new TestChat();
        ChatMessage fail = c.ask(ChatMessage.MSG_LOGON_REQ, app.getName() + ";bob;wrong;false");
        assertEquals(ChatMessage.MSG_LOGON_FAIL, fail.getMessageType());
        // The failure body carries the name of the exception that refused the log-on.
        assertTrue(fail.getBody().contains("GeneralSecurityException"), fail.getBody());

        // The same socket may log on again after a failed attempt.
        c.ask(ChatMessage.MSG_LOGON_REQ, app.getName() + ";bob;pw;false");
        ChatMessage unknown = c.ask(ChatMessage.MSG_CHANGEROOM_REQ, "nowhere");
        assertEquals(ChatMessage.MSG_ERROR, unknown.getMessageType());
        assertTrue(unknown.getBody().contains("room unavailable: nowhere"), unknown.getBody());
        ChatMessage locked = c.ask(ChatMessage.MSG_CHANGEROOM_REQ, "vault");
        assertEquals(ChatMessage.MSG_ERROR, locked.getMessageType());
        assertTrue(locked.getBody().contains("cannot enter room: vault"), locked.getBody());

        // a failed log-on to another application leaves the member in its own house
        Application other = TestBias.newApplication("cho");
        other.getServices().getChatService().addRoom(other.getRealm().getElementManager().getAdminUser(), "hall", "Hall", true);
        assertEquals(ChatMessage.MSG_LOGON_FAIL, c.ask(ChatMessage.MSG_LOGON_REQ, other.getName() + ";admin;wrong;false").getMessageType());
        // hall exists only in the other application, so the room change fails: the member still
        // belongs to the first application.
        assertEquals(ChatMessage.MSG_ERROR, c.ask(ChatMessage.MSG_CHANGEROOM_REQ, "hall").getMessageType());
        c.bye();

        // The server config's login is also checked directly, without a socket.
        assertThrows(Exception.class, () -> new SimpleChatServerConfig().login(app.getName(), "admin", "wrong"));
        assertEquals("admin", new SimpleChatServerConfig().login(app.getName(), "admin", "password").getName());
    }

    /** Logs in to the application on the web and returns the chat client page. */
    private static String clientPage(TestBias.Browser web) throws Exception
    {
        web.login(app, "admin", "password");
        // The room goes in as a request parameter and comes back as an applet PARAM.
        return web.get("/chat/client.jsp", "room", "lobby");
    }

    private static String param(String page, String name)
    {
        // The name is put into the pattern unquoted, so it must hold no regex characters; the
        // value is whatever sits between the quotes.
        Matcher m = Pattern.compile("<PARAM NAME=\"" + name + "\" VALUE=\"([^\"]*)\">").matcher(page);
        assertTrue(m.find(), name + " in " + page);
        return m.group(1);
    }

    @Test
    void joinedWebSessionChecksResourcesAndRunsActions() throws Exception
    {
        String page = clientPage(new TestBias.Browser());
        // With joinsession true, the secret taken from the page is sent where the password goes.
        TestChat c = TestChat.in(app.getName(), "admin", param(page, "secret"), true, "lobby");
        // A name that is no resource reads as allowed, while the vault is refused for both reading
        // and writing.
        assertEquals("true", c.ask(ChatMessage.MSG_BIASRESOURCEREAD_REQ, "nothing protected").getBody());
        assertEquals("false", c.ask(ChatMessage.MSG_BIASRESOURCEREAD_REQ, "vault").getBody());
        assertEquals("false", c.ask(ChatMessage.MSG_BIASRESOURCEWRITE_REQ, "vault").getBody());

        // Action parameters are key=value pairs split by semicolons, naming the action, its room
        // and its heading.
        ChatMessage done = c.ask(ChatMessage.MSG_BIASACTION_REQ, "actionid=chat;_chatroom=lobby;_heading=by action");
        assertEquals(ChatMessage.MSG_BIASACTION_NTF, done.getMessageType());
        assertEquals("ok", done.getBody());
        // The action's heading arrives in the room as a chat line.
        c.next(ChatMessage.MSG_CHAT, "by action");

        TestChat stranger = new TestChat();
        // A session id the web server never issued cannot be joined.
        assertEquals(ChatMessage.MSG_LOGON_FAIL,
            stranger.ask(ChatMessage.MSG_LOGON_REQ, app.getName() + ";admin;no-such-session;true").getMessageType());
        stranger.close();
        c.bye();
    }

    @Test
    void webChatActionReachesTheRoomAndTheClientPageNamesTheServer() throws Exception
    {
        TestBias.Browser web = new TestBias.Browser();
        String page = clientPage(web);
        assertTrue(page.contains("CODE     = \"com.caldelin.chat.applet.HSCApplet.class\""), page);
        assertEquals(app.getName(), param(page, "appname"));
        assertEquals("admin", param(page, "username"));
        assertEquals(String.valueOf(TestChat.port()), param(page, "port"));
        assertEquals("lobby", param(page, "room"));
        assertTrue(page.contains("<p>chat client</p>"));
        // The room name is HTML-escaped in the PARAM value: the ampersand, the apostrophe and the
        // double quotes.
        assertEquals("Tom &amp; Ann&#39;s &quot;den&quot;", param(web.get("/chat/client.jsp", "room", "Tom & Ann's \"den\""), "room"));

        TestChat bob = TestChat.in(app.getName(), "bob", "pw", false, "lobby");
        // The same action posted through ip.jsp answers ok, and the line reaches bob with the web
        // user as sender.
        assertEquals("ok", web.post("/ip.jsp", "actionid", "chat", "_chatroom", "lobby", "_heading", "from the web").trim());
        assertEquals("admin", bob.next(ChatMessage.MSG_CHAT, "from the web").getSender());
        bob.bye();
    }
}
