/*
 * Sends one message, from the session user or from the user named by _sendas, to a single user, a
 * group, the users with access to a resource, a chosen set of users or everyone. The message is
 * built once with its heading and optional attachment. addBody then rewrites its body for each
 * recipient before sending, so the same object goes to every recipient.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.messaging.MessagingService;
import bias.app.messaging.PersonalMessage;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;
import bias.jsp.WebTransactionManager;
import bias.security.GroupList;
import bias.security.NoPermissionException;
import bias.security.Resource;
import bias.security.User;
import bias.security.UserList;

import com.caldelin.bias.admin.UserChooser;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends user messages using the messaging service
 */
public class _sendMessage extends BIASAction {

  public String doProcess(Application application,BIASServletRequest req) throws Exception {

    String sendas = req.getParameter("_sendas",null);
    User sessionuser = req.getBIASSession().getUser();
    // only an administrator may send as another user
    if (sendas!=null && (sessionuser==null || !sendas.equals(sessionuser.getName()) && !sessionuser.getGroups().hasAdmin()))
      throw new NoPermissionException(application.getRealm(),sessionuser,null,sendas);
    User sender = (sendas!=null?application.getRealm().getAuthentication().authenticate(sendas):sessionuser);

    String recipienttype = req.getParameter("_recipienttype","user");

    String recipient = req.assertString("_recipient");

    String heading = req.getParameter("_heading","");    
    String destination = req.getParameter("_destination","email");
    
    // 1 = email, 0 = personal
    int protocol = MessagingService.PROTOCOL_EMAIL;    
    if (destination.equalsIgnoreCase("personal"))
      protocol = MessagingService.PROTOCOL_DEFAULT;
    
    PersonalMessage message = new PersonalMessage();
    message.setHeader(heading);
    
    try {
      Enumeration fileNames = req.getFileNames();
      String filename = null;
      // Only the first uploaded file is attached. With no upload, or any failure getting the file,
      // the message is sent without one.
      if (fileNames.hasMoreElements())
        filename = fileNames.nextElement().toString();
      File f = req.getFile(filename);     
      message.setFile(f);
    }
    catch(Exception ex) { }

    // A single user is sent to directly, so a send failure propagates. The other kinds go through
    // the private sendToUser, where a failing recipient is skipped and the rest still receive the
    // message.
    if (recipienttype.equalsIgnoreCase("user")) {
      User user =application.getRealm().getAuthentication().authenticate(recipient);
      addBody(req,message,user);
      application.getServices().getMessageService().sendToUser(sender,user,message,protocol);
    }
    else
      if (recipienttype.equalsIgnoreCase("group")) {
        UserList recipients = application.getRealm().getElementManager().getUsersForGroup(recipient,true);
        for(int i=0;i<recipients.size();i++) {
          User user = recipients.get(i);
          addBody(req,message,user);
          sendToUser(application,sender,user,message,protocol);
        }
      }
      else
        if (recipienttype.equalsIgnoreCase("resource")) {
          Resource res = application.getRealm().getElementManager().getResource(recipient);
          GroupList groups = application.getRealm().getAuthorization().getGroupsForResource(res.getId(),true,true);
          UserList recipients = new UserList();
          // Users of every group with access to the resource are gathered into one list before
          // sending.
          for(int g=0;g<groups.size();g++)
            recipients.add(application.getRealm().getElementManager().getUsersForGroup(groups.get(g).getId(),true));
          for(int i=0;i<recipients.size();i++) {
            User user = recipients.get(i);
            addBody(req,message,user);
            sendToUser(application,sender,user,message,protocol);
          }
        }
        else
          if (recipienttype.equalsIgnoreCase("select")) {
            WebTransactionManager txnman = req.getBIASSession().getTransactionManager();
            // The chooser is held in the session's transaction manager under the _transaction id,
            // with _recipient as its key. Each chosen user has its attributes loaded before its
            // body is built.
            UserChooser userchooser = (UserChooser)txnman.getObject(req.assertString("_transaction"),recipient);
            UserList userto = userchooser.getUsers();
            for(int i=0;i<userto.size();i++) {
              User user = userto.get(i);
              application.getRealm().getElementManager().getUserAttributes(user);
              addBody(req,message,user);
              sendToUser(application,sender,user,message,protocol);
            }
          }
          else
            if (recipienttype.equals("all")) {
              UserList recipients = application.getRealm().getElementManager().getUsers(true);
              for(int i=0;i<recipients.size();i++) {
                User user = recipients.get(i);
                addBody(req,message,user);
                sendToUser(application,sender,user,message,protocol);
              }
            }

          return "ok";
  }

  /**
   * Sets the message body for one recipient according to _bodytype: the raw _body text, every
   * request parameter as name=value lines, or _body formatted as a template.
   */
  private void addBody(BIASServletRequest req,PersonalMessage message, User user) throws Exception {
    String bodytype = req.getParameter("_bodytype","bodyparam");
    String result = null;

    if (bodytype.equalsIgnoreCase("bodyparam")) {
      result = req.getParameter("_body","");
    }
    else
      if (bodytype.equalsIgnoreCase("form"))
        result = makeBodyFromParams(req.getParameterMap());
      else
        if (bodytype.equalsIgnoreCase("template")) {
          // The recipient's name is put into the parameters as _username before the template is
          // formatted with them.
          req.setParameter("_username",user.getName());

          try {
              Application app = (Application)req.getBIASSession().getApplication();
              result = app.getServices().getFormatNoticeService().formatNotice(req.getParameterMap(),req.assertString("_body"));
              // The type is set on the shared message, so it stays text/html for every later
              // recipient.
              message.setType("text/html");
          }
          catch(Exception ex) {
              ex.printStackTrace();
              throw ex;
          }
        }
        else
            ThrowException.paramTypeNotRecognized("_bodytype",bodytype,"bodyparam, form, template");

    message.setBody(result);
  }

  /**
   * Writes one name=value line per parameter in the map's key order. For example, a map holding
   * a=1 and b=2 gives "a=1\nb=2\n", and a null value is written as "null".
   */
  private String makeBodyFromParams(Map map) {
    StringBuffer result = new StringBuffer();
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      String name = it.next().toString();
      result.append(name).append('=').append(""+map.get(name)).append('\n');
    }

    return result.toString();
  }

  /**
   * Returns false instead of throwing, so one failed recipient does not end the loop; the callers
   * ignore the result.
   */
  private boolean sendToUser(Application application,User sender,User user,PersonalMessage message, int protocol) {
    try {
      application.getServices().getMessageService().sendToUser(sender,user,message,protocol);
      return true;
    }
    catch(Exception ex) {
      return false;
    }
  }

}
