/*
 * Registers an order under the order process whose topic is named by _streamname and returns the
 * new order id as text.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.orderman.Order;
import bias.jsp.BIASServletRequest;

import java.util.Map;

/**
 * This action places a order based on an order process and
 * an order object
 */
public class _placeOrder extends BIASAction {
  public String doProcess(Application application,BIASServletRequest req)
    throws Exception {
      
      int processid = application.getServices().getContentManagementService().getTopic(req.assertString("_streamname")).getId();
      String owner = null;
      
      try {
        // Any failure getting the session user leaves owner null, so an order can be placed
        // without a login.
        owner = req.getBIASSession().getUser().getName();
      }
      catch(Exception ex) {}
      
      // The order's key parts come from the request parameters selected by the key_ prefix.
      return Integer.toString(doProcess(application,
                                        processid, 
                                        owner,
                                        req.getParameter("_heading",""),
                                        req.getParameter("_description",""),
                                        req.getParameterMap("key_",true)));
    }
    
    /**
     * Works without a request: it builds the Order from the given values, adds the keys to its key
     * and returns the id given by registerOrder.
     */
    public int doProcess(Application application, int processid, String owner, String heading, String desc, Map keys) throws Exception {
      Order order = new Order();
      order.setName(heading);
      order.setDescription(desc);    
      order.setOwner(owner);
      
      order.getKey().addParts(keys);
      
      return application.getServices().getOrderManagementService().registerOrder(processid, order);
    }
    
}
