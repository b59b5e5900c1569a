/*
 * Action that does nothing but return the string it was built with, used as a webflow placeholder
 * and as the fallback.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

class _DefaultAction extends BIASAction {
    private String returnlink;
    
    public _DefaultAction(String link) {
        returnlink = link;
    }
    
    @Override
    public String doProcess(Application application, BIASServletRequest req) throws Exception {
        return returnlink;
    }

}
