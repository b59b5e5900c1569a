/*
 * Runs the chat socket server as a platform service. init binds the port and starts a daemon
 * thread in run that accepts connections and wraps each one in a ServerChatMember. cleanup clears
 * the running flag and closes the socket, which makes the blocked accept throw; run then leaves
 * its loop and evicts the members of every house the config has loaded. The config, created by
 * reflection in the constructor, holds all the houses.
 */
package com.caldelin.chat.server;

import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.app.BIASService;

import com.caldelin.chat.ChatMemberSocket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;

public class ChatServer implements BIASService, Runnable {

	public static final String VERSION = "0.22";
	
	private ServerSocket socket;
	private ChatServerConfig config = null;
	private boolean running = false;
	/**
	 * Given to each member socket as its timeout; 1,200,000 ms is 20 minutes.
	 */
	private long servertimeout = 1200000; //20 mins in millis
	
	public ChatServer() throws Exception {
		String classname = null;
		if (classname == null)
			classname = "com.caldelin.chat.server.BIASChatServerConfigImpl";
		config = (ChatServerConfig)Class.forName(classname).newInstance();
	}
	
	/**
	 * Every member of the house is disconnected, and the house is rebuilt from the application's
	 * rooms the next time someone logs on to it.
	 */
	public void reInit(String house) throws Exception {
		debug("reload " + house + " start");
		config.reload(house);
		debug("reload " + house + " complete");
	}
	
	public ChatServerConfig getConfig() {
		return config;
	}

	private Thread server;

	/**
	 * The loop ends when accept throws, usually because cleanup closed the socket.
	 */
	public void run() {
		running = true;
		try {
			while (running) {
				Socket s = socket.accept();
				// a connection that cannot be served is closed; the server goes on
				try {
					// Holding this lock keeps the new member's socket thread from handling any
					// message until the constructor has set its server.
					synchronized (ServerChatMember.CONSTRUCTING) {
						new ServerChatMember(this, s, servertimeout);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					try {
						s.close();
					} catch (Exception e) {}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		Iterator it = config.getHouses();
		while(it.hasNext()) {
			try {
				ServerChatHouse ch = (ServerChatHouse)it.next();
				ch.evictMembers("server shutdown");
			} catch (NoClassDefFoundError ncdfe) {
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		debug("stopped");
	}

	/**
	 * Falls back to ChatMemberSocket.DEFAULT_PORT when the property is missing or is not a number.
	 */
	private int getPort() {
		int port;
		try {
		BIAS.getConfiguration();
			port = Integer.parseInt(BIASConfiguration.getProperty("bias.chatserver.port"));
		} catch (Exception ex) {
			port = ChatMemberSocket.DEFAULT_PORT;
		}
		return port;
	}

	/**
	 * Does nothing once the thread exists, so calling it again neither rebinds the port nor starts
	 * a second thread.
	 */
	public void init() throws Exception {
		if (server == null) {
			// the port is taken here, before the thread runs, so a port in use fails the start
			// and cleanup always finds the socket to close
			socket = new ServerSocket(getPort());
			server = new Thread(this, "Realtime message server");
			// does not keep a command line program (e.g. the registration command) running when done
			server.setDaemon(true);
			server.start();
			debug("started");
		}
	}
	
	/**
	 * Closing the socket is what releases the blocked accept; the interrupt on its own does not
	 * end that wait.
	 */
	public void cleanup() {
		running = false;
		try {
			server.interrupt();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		try {
			socket.close();
		} catch (Exception e) {}
	}

	public void remove() throws Exception {
	}
	
	private void debug(String value) {
		System.out.print("bias:chatserver: Version ");
		System.out.print(VERSION);
		System.out.print(" ");
		System.out.println(value);
		System.out.flush();
	}
	
	
}
