/*
 * Reads and writes the chat configuration XML: one chat element holds a house of rooms, and each
 * room's chatlet children name a class to instantiate. Parsing walks readDoc, readHouse, readRooms
 * and readChatlets down that tree, matching tag names case-insensitively and taking only the first
 * chat and house elements found. format writes the same elements and attributes back, so its
 * output can be parsed again. The public static TAG_ fields are shared by both directions, so
 * changing one changes both the accepted input and the written output.
 */
package bias.app.chat;

import com.vaultagemedia.io.XMLWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ChatIO
{
	public static String TAG_SERVER="server";
	public static String TAG_CHAT="chat";
	public static String TAG_ROOM="room";
	public static String TAG_HOUSE="house";
	public static String TAG_NAME="name";
	public static String TAG_DESCRIPTION="description";
	public static String TAG_ID="id";
	public static String TAG_CHATLET="chatlet";
	public static String TAG_CLASS="classname";

	/**
	 * Closes the file in finally, whether or not parsing succeeds.
	 */
	public ChatHouse parse(String filename) throws Exception
	{
		ChatHouse			house;
		InputStream	ins = new FileInputStream(filename);

		try
		{
			house = parse(ins);
		}
		finally
		{
			ins.close();
		}
		return house;
	}

	public ChatHouse parse(InputStream stream) throws Exception
	{
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null;

			doc = docBuilder.parse (stream);
			return readDoc(doc);
		}
		catch(java.io.IOException ex1)
		{
			// I/O failures pass through unchanged. Every other failure becomes an IOException
			// carrying the parse message, including a missing room name or chatlet attribute and a
			// chatlet class of the wrong type.
			throw ex1;
		}
		catch(Exception ex)
		{
			throw new java.io.IOException("COULD NOT PARSE CHAT CONFIG: "+ex);
		}
	}

	private ChatHouse readDoc(Document doc) throws Exception
	{
		for(Node n=doc.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_CHAT))
				return readHouse(n);
		// Returns null when there is no top-level chat element, and parse hands that null to the
		// caller.
		return null;
	}

	private ChatHouse readHouse(Node node) throws Exception
	{
		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_HOUSE))
				return readRooms(n);
		return null;
	}
	private ChatHouse readRooms(Node node) throws Exception
	{
		ChatHouse	house = new ChatHouse();
		ChatRoom	room;

		// The house name is optional; a missing attribute leaves it null.
		try{house.setName(node.getAttributes().getNamedItem(TAG_NAME).getNodeValue());}catch(Exception ex){}

		for(Node n=node.getFirstChild();n!=null;n=n.getNextSibling())
			if (n.getNodeName().equalsIgnoreCase(TAG_ROOM))
			{
				// The room name is required: when it is missing, getNamedItem returns null and the
				// resulting NullPointerException aborts the whole parse.
				room = new ChatRoom(n.getAttributes().getNamedItem(TAG_NAME).getNodeValue());
				try{room.setDescription(n.getAttributes().getNamedItem(TAG_DESCRIPTION).getNodeValue());}catch(Exception ex){}
				// A missing or non-numeric id prints a stack trace and leaves the room's id as it
				// was.
				try{room.setId(new Integer(n.getAttributes().getNamedItem(TAG_ID).getNodeValue()).intValue());}catch(Exception ex){ex.printStackTrace();}

				// Passes the room's first child so that readChatlets can walk all of its siblings.
				readChatlets(n.getFirstChild(), room);
				house.addRoom(room);
			}
		return house;
	}
	private void readChatlets(Node n, ChatRoom room) throws Exception
	{
		Chatlet			member;
		Class				c;

		for(;n!=null;n=n.getNextSibling())
		{
			try
			{
				if (n.getNodeName().equalsIgnoreCase(TAG_CHATLET))
				{
					// classname must name a Chatlet subclass with an accessible no-argument
					// constructor for newInstance.
					c = Class.forName(n.getAttributes().getNamedItem(TAG_CLASS).getNodeValue());
					member = (Chatlet) c.newInstance();
					member.setUserName(n.getAttributes().getNamedItem(TAG_NAME).getNodeValue());
					member.setDescription(n.getAttributes().getNamedItem(TAG_DESCRIPTION).getNodeValue());
					room.add(member);
				}
			}
			catch(ClassNotFoundException ex)
			{
				// Only an unknown class is skipped, with a stack trace, so the remaining chatlets
				// still load. A missing name or description attribute is not caught here.
				ex.printStackTrace();
			}
		}
	}

	public void format(PrintStream out, String server, ChatHouse house)
	{
		Properties					props = null;
		XMLWriter	writer = new XMLWriter(out);

		props = new Properties();
		// A null server is written as an empty attribute.
		props.setProperty(TAG_SERVER, server==null? "" : server);
		writer.writeOpenTag(TAG_CHAT, props, false);

		props = new Properties();
		// Properties rejects null values, so these try blocks leave out a null house name, room
		// name or description.
		try{props.setProperty(TAG_NAME, house.getName());}catch(Exception ex){}
		writer.writeOpenTag(TAG_HOUSE, props, false);

		ChatRoom			room;
		Iterator<ChatRoom>	iter = house.getRooms();

		while(iter.hasNext())
		{
			room = iter.next();
			props = new Properties();
			try{props.setProperty(TAG_NAME, room.getName());}catch(Exception ex){}
			try{props.setProperty(TAG_DESCRIPTION, room.getDescription());}catch(Exception ex){}
			try{props.setProperty(TAG_ID, ""+room.getId());}catch(Exception ex){}
			writer.writeOpenTag(TAG_ROOM, props, false);

			Chatlet				c;
			Iterator<Chatlet>	chatlets = room.getChatlets();
			while(chatlets.hasNext())
			{
				c=chatlets.next();
				Properties cprops = new Properties();
				cprops.setProperty(TAG_NAME, c.getUserName());
				cprops.setProperty(TAG_CLASS, c.getClass().getName());
				// A null chatlet description is written as an empty string rather than left out.
				try{cprops.setProperty(TAG_DESCRIPTION, c.getDescription());}catch(NullPointerException ex){cprops.setProperty(TAG_DESCRIPTION, "");}
				writer.writeOpenTag(TAG_CHATLET, cprops, true);
			}
			writer.writeCloseTag(TAG_ROOM);
		}
		// Closing tags mirror the opening order, room inside house inside chat, and the writer is
		// then flushed.
		writer.writeCloseTag(TAG_HOUSE);
		writer.writeCloseTag(TAG_CHAT);
		writer.flush();
	}
}
