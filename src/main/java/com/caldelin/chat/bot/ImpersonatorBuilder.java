/*
 * Loads conversations from XML into a ChatBot and writes them back in the same shape. teach reads
 * an impersonator root whose conversation children each have one input element and any number of
 * response elements, and adds each as a Conversation to the bot. writeToXML emits that same
 * structure, with the bot's user name as a name attribute, so a written file can be taught again.
 * Loading adds to what the bot already holds and never clears it.
 */
package com.caldelin.chat.bot;

import com.vaultagemedia.io.XMLWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * ImpersonatorBuilder
 *
 * Creates Impersonators from XML data.
 *
 */
public class ImpersonatorBuilder
{
	
	private static String TAG_CONVERSATION = "conversation";
	private static String TAG_IMPERSONATOR = "impersonator";
	private static String TAG_INPUT = "input";
	private static String TAG_RESPONSE = "response";
	private static String TAG_NAME = "name";

	/**
	 * Reads a Bot from an XML file.
	 * @param file
	 * @return ChatBot
	 */
	public static ChatBot readFromXML(String file) throws Exception
	{
		// Only the new bot's conversations are filled; nothing else about it is set here.
		ChatBot imp = new ChatBot();
		teach(imp, file);
		return imp;
	}
	
	private static Conversation readConversation(Node node)
	{
		String conv = null;
		SentenceList list = new SentenceList();
		// Element names match case-insensitively and other children, such as whitespace text, are
		// skipped. A repeated input element keeps the last one, and each element's text is its
		// first child node.
		for (node = node.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equalsIgnoreCase(TAG_INPUT))
			{
				conv = node.getFirstChild().getNodeValue();
			}
			else if (node.getNodeName().equalsIgnoreCase(TAG_RESPONSE))
			{
				Sentence s = new Sentence(node.getFirstChild().getNodeValue());
				list.addSentence(s);
			}
		}
		return new Conversation(conv, list);
	}
	
	public static void teach(ChatBot imp, String file) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(new File(file));
		
		// Walks the children of the document's first node, which must be the root element;
		// conversation elements nested any deeper are not read.
		for (Node node = doc.getFirstChild().getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equalsIgnoreCase(TAG_CONVERSATION))
			{
				Conversation conv = readConversation(node);
				imp.addConversation(conv);
			}
			
		}
	}
	
	/**
	 * Writes the bot's conversations in the form teach reads.
	 * @param imp
	 * @param out
	 */
	public static void writeToXML(ChatBot imp, OutputStream out) throws Exception
	{
		// The writer is flushed but the stream is not closed here; the caller owns it.
		XMLWriter writer = new XMLWriter(out);
		Properties props = new Properties();
		props.setProperty(TAG_NAME, imp.getUserName());
		writer.writeOpenTag(TAG_IMPERSONATOR, props, false);
		for (int i = 0; i < imp.numberOfConversations(); i++)
		{
			Conversation conv = imp.getConversation(i);
			writer.writeOpenTag(TAG_CONVERSATION, null, false);
			writer.writeTag(TAG_INPUT, null, conv.getMessage());
			for (int j = 0; j < conv.getResponses().numberOfSentences(); j++)
			{
				writer.writeTag(TAG_RESPONSE, null, conv.getResponses().getSentence(j).getMessage());
			}
			writer.writeCloseTag(TAG_CONVERSATION);
		}
		writer.writeCloseTag(TAG_IMPERSONATOR);
		writer.flush();
	}
	
	/**
	 * Writes the bot's conversations to the file.
	 * @param imp
	 * @param file
	 */
	public static void writeToXML(ChatBot imp, String file) throws Exception
	{
		// FileOutputStream truncates an existing file before writing, and the finally block closes
		// it even when writing fails.
		OutputStream out = new FileOutputStream(file);
		try
		{
			writeToXML(imp, out);
		}
		finally
		{
			out.close();
		}
	}
	
}
