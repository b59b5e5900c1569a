/*
 * Gives the chat tests a shared server and a socket client. port makes sure BIAS runs a chat
 * server on a free port and remembers that port, setting things up again only when BIAS holds a
 * different server; every client connects to it. Each client records every message it receives in
 * heard. tell, ask and next send messages or take matching ones out of heard, waiting up to ten
 * seconds.
 */
package com.caldelin.chat;

import static org.junit.jupiter.api.Assertions.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.test.TestBias;
import com.caldelin.chat.server.ChatServer;
import com.vaultagemedia.apputils.config.Configuration;

/**
 * Test support for the chat: the chat server that BIAS.init starts, and a client on a real socket
 * that keeps what it hears. The example ini's port may be taken by another JVM on this machine, so
 * BIAS.init is run once more with bias.chatserver.port set to a free port (in memory only).
 */
public class TestChat extends ChatMemberSocket
{
    /**
     * The server last set up, compared with BIAS's current one to tell whether setup must run
     * again.
     */
    private static ChatServer started;
    private static int port;

    /** The port of the chat server that BIAS runs for the tests. */
    public static synchronized int port() throws Exception
    {
        TestBias.init();
        // Runs again when BIAS has since replaced its chat server, as another init would.
        if (started == null || started != BIAS.getChatserver())
        {
            // Binding port 0 gets a port the system reports as free; that socket is closed before
            // the chat server binds the port.
            try (ServerSocket free = new ServerSocket(0))
            {
                port = free.getLocalPort();
            }
            // The port goes into the loaded properties before init, so init reads it.
            Configuration.navigator().getProperties().setProperty("bias.chatserver.port", String.valueOf(port));
            BIAS.init(new BIASConfiguration());
            started = BIAS.getChatserver();
        }
        return port;
    }

    /**
     * Written by the socket's receiving side through handleMessage and read and pruned by the test
     * thread, hence a copy-on-write list.
     */
    public final List<ChatMessage> heard = new CopyOnWriteArrayList<ChatMessage>();

    public TestChat() throws Exception
    {
        super(new Socket("127.0.0.1", port()), 60000);
    }

    /** A client logged on with a password (or a web session id) and in the given room. */
    public static TestChat in(String app, String user, String secret, boolean joinsession, String room) throws Exception
    {
        TestChat c = new TestChat();
        ChatMessage ok = c.ask(ChatMessage.MSG_LOGON_REQ, app + ";" + user + ";" + secret + ";" + joinsession);
        if (ok.getMessageType() != ChatMessage.MSG_LOGON_OK)
            throw new Exception(ok.getBody());
        c.ask(ChatMessage.MSG_CHANGEROOM_REQ, room);
        // Waits for its own enter notice, so the client is surely in the room when it is returned.
        c.next(ChatMessage.MSG_ENTERROOM_NTF, user);
        return c;
    }

    @Override
    protected void handleMessage(ChatMessage message)
    {
        // Every message is kept, whatever its type, until find takes it out.
        heard.add(message);
    }

    /** Sends a message without waiting. */
    public ChatMessage tell(int type, String body) throws Exception
    {
        ChatMessage m = new ChatMessage();
        m.setMessageType(type);
        m.setBody(body);
        send(m);
        return m;
    }

    /** Sends a request and returns the first message heard with its id. */
    public ChatMessage ask(int type, String body) throws Exception
    {
        int id = tell(type, body).getId();
        // Replies are matched by the request's id, so notices that arrive meanwhile stay in heard.
        return find(m -> m.getId() == id, "no reply to " + type + " " + body);
    }

    /** The first message of the type and body heard (null body: any), taken out of what was heard. */
    public ChatMessage next(int type, String body) throws Exception
    {
        return find(m -> m.getMessageType() == type && (body == null || body.equals(m.getBody())), "not heard: " + type + " " + body);
    }

    /**
     * Scans heard in arrival order every 100 ms for ten seconds, removing and returning the first
     * match. It is synchronized because wait needs the object's monitor.
     */
    private synchronized ChatMessage find(Predicate<ChatMessage> wanted, String failure) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            for (ChatMessage m : heard)
            {
                if (wanted.test(m))
                {
                    heard.remove(m);
                    return m;
                }
            }
            wait(100);
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail(failure);
    }

    /** Logs off and closes the socket. */
    public void bye() throws Exception
    {
        tell(ChatMessage.MSG_LOGOFF_REQ, null);
        // The pause gives the server time to handle the log-off before the socket closes.
        Thread.sleep(300);
        close();
    }
}
