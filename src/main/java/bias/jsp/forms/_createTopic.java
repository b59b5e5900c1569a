/*
 * Creates a topic of the kind named by _type. "lst" adds a list, and "oms" registers an order
 * process whose stages come from an existing list. Any other value, "cnt" by default, creates a
 * content topic of that type. Only the content case returns a value, the new topic id; the others
 * return "ok".
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.app.lists.List;
import bias.app.lists.ListItem;
import bias.app.orderman.OrderProcess;
import bias.app.orderman.OrderStage;
import bias.jsp.BIASServletRequest;

import java.util.StringTokenizer;

public class _createTopic extends BIASAction {

  public String doProcess(Application app,BIASServletRequest req) throws Exception {
    String topictype = req.getParameter("_type","cnt");
    String name = req.assertString("_heading");
    String description = req.getParameter("_description","");

    if (topictype.equalsIgnoreCase("lst")) {
      List topic = new List();
      topic.setName(name);
      topic.setDescription(description);
      app.getServices().getListService().add(topic);      
    }
    else
      if (topictype.equalsIgnoreCase("oms")) {
        List list = null;
        // If _sourcestream is absent or names no list, the lookup throws and an empty list is used
        // instead, so the process is registered with no stages.
        try {
          list = app.getServices().getListService().get(req.assertString("_sourcestream"));
        }
        catch(Exception ex) {
          list = new List();
        }
        OrderProcess op = new OrderProcess();
        op.setName(name);
        op.setDescription(description);
        op.setOwner(req.getBIASSession().getUser().getName());
        
        // Each list item becomes one stage, numbered from 1. For example, items "Packed" and
        // "Shipped" give stages 1 and 2, each completed by an event of the same name.
        for(int i=0;i<list.size();i++) {
          ListItem item = list.get(i);
          OrderStage stage = new OrderStage();
          stage.setName(item.getName());
          stage.setCompletedEvent(item.getName());
          stage.setDescription(item.getInfo());
          stage.setId(i+1);
          op.addStage(stage);
        }
        app.getServices().getOrderManagementService().registerProcess(op);
      }
      else {        
        
        String topicprops = req.getParameter("_keys");
        ContentTopic topic = new ContentTopic();
        topic.setName(name);
        topic.setDescription(description);
        topic.setType(topictype);
        topic.setTextSearchable(req.getParameter("_textsearch",false));
        // _keys is split on whitespace, and each token becomes a profile part keyed and valued by
        // itself. When _keys is absent the tokenizer throws and the profile stays empty.
        try {
          StringTokenizer st = new StringTokenizer(topicprops);
          while (st.hasMoreTokens()) {
            String token = st.nextToken();
            topic.getProfile().addPart(token,token);
          }
        }
        catch(Exception ex) {
          // do not add to a profile
        }
        
        int id = app.getServices().getContentManagementService().createTopic(topic);
        return Integer.toString(id);
      }      

    return "ok";
  }
  
}
