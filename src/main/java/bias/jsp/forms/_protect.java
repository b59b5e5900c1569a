/*
 * Registers the content topic named by _streamname as a realm resource and returns its resource
 * name. The topic's description is set to its name first.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.jsp.BIASServletRequest;

public class _protect extends BIASAction {
  public String doProcess(Application app,BIASServletRequest req) throws Exception {
    ContentTopic topic = app.getServices().getContentManagementService().getTopic(req.assertString("_streamname"));
    topic.setDescription(topic.getName());
    app.getRealm().getElementManager().addResource(req.getBIASSession().getUser(), topic);
    return topic.getResourcename();
  }
}
