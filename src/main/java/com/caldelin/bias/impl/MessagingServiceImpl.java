package com.caldelin.bias.impl;

import bias.app.messaging.MessagingService;
import bias.app.messaging.PersonalMessage;
import bias.app.messaging.PersonalMessageList;
import bias.security.User;
import bias.security.UserList;

/**
 * Every operation returns without doing anything or throwing.
 */
public class MessagingServiceImpl implements MessagingService {

	@Override
	public void init() throws Throwable {

	}

	@Override
	public void cleanup() {

	}

	@Override
	public void remove() throws Exception {

	}

	@Override
	public void sendToUser(User userfrom, User userto,
			PersonalMessage message, int protocol) throws Exception {

	}

	@Override
	public void broadcastMessage(User userfrom, UserList userto,
			PersonalMessage message, int protocol) throws Exception {

	}

	@Override
	public PersonalMessageList getMessages(String username) throws Exception {
        // Always a new empty list, never null, whatever the user name.
        PersonalMessageList result = new PersonalMessageList();
        return result;
	}

	@Override
	public void deleteMessage(String username, int index) throws Exception {

	}
	private static final long serialVersionUID = 1L;
}
