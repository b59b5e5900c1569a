/*
 * AWT chat client. init builds a read-only text area above an input field; start opens the socket,
 * logs on and changes room; stop logs off and closes. Incoming messages reach the nested Client's
 * handleMessage and are appended to the text area, which also shows errors, while typed lines are
 * sent from actionPerformed. The client field holds the only connection state: it is set in start
 * and cleared in stop.
 */
package com.caldelin.chat.applet;

import com.caldelin.chat.ChatMemberSocket;
import com.caldelin.chat.ChatMessage;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;

/**
 * The chat client that the chatclient tag writes into a page: it logs on to the chat server
 * with the user's web session, enters the room, shows the lines of the room and sends the
 * lines typed. Parameters: appname, username, host, secret (the web session id), port, font
 * (point size) and room (optional; else the room the logon names).
 */
public class HSCApplet extends Applet implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static final int WAIT = 30000;

	private TextArea lines;
	private TextField line;
	private Client client;

	public void init()
	{
		// A missing or non-numeric font parameter makes Integer.parseInt throw, and init fails.
		Font font = new Font("SansSerif", Font.PLAIN, Integer.parseInt(getParameter("font")));
		lines = new TextArea();
		lines.setEditable(false);
		lines.setFont(font);
		line = new TextField();
		line.setFont(font);
		line.addActionListener(this);
		setLayout(new BorderLayout());
		add(lines, BorderLayout.CENTER);
		add(line, BorderLayout.SOUTH);
	}

	public void start()
	{
		try
		{
			client = new Client(new Socket(getParameter("host"), Integer.parseInt(getParameter("port"))));
			// The logon body joins appname, username, secret and the literal true with
			// ChatMessage.DELIMITER, and this send waits for a reply with WAIT as its limit.
			ChatMessage reply = client.send(message(ChatMessage.MSG_LOGON_REQ,
					getParameter("appname") + ChatMessage.DELIMITER + getParameter("username") + ChatMessage.DELIMITER
					+ getParameter("secret") + ChatMessage.DELIMITER + "true"), WAIT);
			// On refusal the client stays assigned, so stop still sends a logoff and closes the
			// socket.
			if (reply.getMessageType() != ChatMessage.MSG_LOGON_OK)
			{
				show(client.interpret(reply) + ": " + reply.getBody());
				return;
			}
			String room = getParameter("room");
			// Without a room parameter, the body of the logon reply names the room to enter.
			client.send(message(ChatMessage.MSG_CHANGEROOM_REQ, room == null ? reply.getBody() : room));
		}
		catch (Exception ex)
		{
			show(ex.toString());
		}
	}

	public void stop()
	{
		if (client == null)
			return;
		// A failed logoff is ignored so the socket is still closed, and clearing client makes a
		// second stop return at once.
		try
		{
			client.send(message(ChatMessage.MSG_LOGOFF_REQ, null));
		}
		catch (Exception ex)
		{
		}
		client.close();
		client = null;
	}

	/**
	 * Sends the line typed as a chat line to the room.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			client.send(message(ChatMessage.MSG_CHAT, line.getText()));
			// The field is cleared only after a successful send, so a line that failed to send
			// stays for another try.
			line.setText("");
		}
		catch (Exception ex)
		{
			show(ex.toString());
		}
	}

	private ChatMessage message(int type, String body)
	{
		ChatMessage result = new ChatMessage();
		result.setMessageType(type);
		result.setBody(body);
		return result;
	}

	private void show(String value)
	{
		lines.append(value + "\n");
	}

	/**
	 * The connection to the chat server; shows what the room says.
	 */
	private class Client extends ChatMemberSocket
	{
		Client(Socket s) throws Exception
		{
			super(s, Long.MAX_VALUE);
		}

		protected void handleMessage(ChatMessage message)
		{
			switch (message.getMessageType())
			{
				case ChatMessage.MSG_CHAT :
					show(message.getSender() + ": " + message.getBody());
					break;
				case ChatMessage.MSG_WHISPER :
					show(message.getSender() + " (whisper): " + message.getBody());
					break;
				case ChatMessage.MSG_ERROR :
				case ChatMessage.MSG_LOGOFF_REQ :
					show(interpret(message) + ": " + message.getBody());
					break;
				default :
					show(interpret(message));
			}
		}
	}
}
