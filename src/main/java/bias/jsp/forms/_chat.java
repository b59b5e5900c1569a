/*
 * Posts a chat message for the logged-in user. The action reads the required room name and the
 * optional _heading text, and the second doProcess wraps them in a _ChatActionGlue and delivers
 * the result to the named room of this application's chat house.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.BIAS;
import bias.jsp.BIASServletRequest;
import bias.security.User;

import com.caldelin.chat.server.ServerChatRoom;

/**
 * This action places a message into a chat room
 * 
 */
public class _chat extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    doProcess(application.getName(),
              req.assertString("_chatroom"),
              req.getBIASSession().getUser(),
              req.getParameter("_heading"));
    return "ok";
  }
  
  public void doProcess(String application,String chatroom,User user,String message) throws Exception {
    _ChatActionGlue rec = new _ChatActionGlue(user,application,chatroom,message);
    ServerChatRoom _room = (ServerChatRoom)BIAS.getChatserver().getConfig().getHouse(application).getRoom(chatroom);
    // The glue object builds the message and is also passed along with it to receive.
    _room.receive(rec.makeMessage(), rec);
  }

 }
