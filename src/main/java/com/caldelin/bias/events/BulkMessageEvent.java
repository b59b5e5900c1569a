/*
 * Sends one personal message from a sender user to every member of a named group: it resolves the
 * group and sender through the realm's element manager, builds the message from the header and
 * body params, and hands the member list to the message service for broadcast.
 */
package com.caldelin.bias.events;

import bias.app.events.Event;
import bias.app.messaging.PersonalMessage;
import bias.security.Group;
import bias.security.User;
import bias.security.UserList;

public class BulkMessageEvent extends Event
{ 
  public BulkMessageEvent()
  {
    super();
    // Defaults for the event: the sender is the user named admin and the protocol is 0.
    super.getParams().put("sendername","admin");
    super.getParams().put("protocol","0");
  }
  
  @Override
  public void doEvent() throws Exception
  {
    Group group = this.getApplication().getRealm()
                  .getElementManager().getGroup(this.getParam("groupname"));

    User sender = this.getApplication().getRealm()
                  .getElementManager().getUser(this.getParam("sendername"));

    // protocol must parse as an int; a non-numeric value throws NumberFormatException before any
    // message is built.
    int  protocol = Integer.parseInt(this.getParam("protocol"));

    PersonalMessage message = new PersonalMessage();

    message.setHeader(this.getParam("header"));
    message.setBody(this.getParam("body"));
    message.setFromUser(sender.getName());

    UserList list = this.getApplication().getRealm()
                    .getElementManager().getUsersForGroup(group.getId(),false);

    getApplication().getServices().getMessageService()
    .broadcastMessage(sender,list,message,protocol);
  }
}
