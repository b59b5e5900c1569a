/*
 * Declares a source of chat room names, given as an Enumeration.
 */
package com.caldelin.chat.bot;

import java.util.Enumeration;

public interface ChatService
{
	public Enumeration getChatRoomNames();
}
