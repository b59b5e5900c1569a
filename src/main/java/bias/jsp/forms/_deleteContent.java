/*
 * Deletes the item given by _id from the stream named _streamname. Items in list streams are
 * removed through the list service; all others go through the content service.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

/**
 * Delete content from the repository
 */
public class _deleteContent extends BIASAction {
  
  public String doProcess(Application application,BIASServletRequest req) throws Exception {
    
    int streamid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();

    int noticeid = req.assertInt("_id");
      
    // The topic is fetched again by id only so its type can be read.
    if (application.getServices().getContentManagementService().getTopic(streamid).getType().equals("lst")) {
      application.getServices().getListService().deleteListItem(req.getParameter("_streamname"),noticeid);
      return "ok";

    }
    
    application.getServices().getContentManagementService().deleteContentItem(streamid,noticeid);
    
    return "ok";    
  }
    
}
