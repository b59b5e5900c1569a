/*
 * Defines the base type for request handlers: InputProcessor looks up a subclass by action id,
 * calls doProcess with the application and a wrapped request, and uses the returned string as a
 * key into its URL map to choose the next view. Subclasses return OK, a fixed string or a
 * generated id, and the debug helpers route through WebHelper.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;
import bias.jsp.WebHelper;

import java.util.Iterator;

/**
 * An action component is a piece of code that is bound to an action name. An HTTP input processor
 * routes traffic to the appropriate action component by looking at the "actionid" parameter in the HTTP request.
 * The action component is responsible for processing the request, and its result is used to find the
 * after-action page.<br>
 * <br>
 * The purpose of action components is to decouple the user interface from the
 * business logic. If the user interface changes, an action component may still be used in the new
 * implementation, as long as the name-value pairs in the HTTP request do not change.
 */
public abstract class BIASAction {
    /**
     * Result string that several actions return on success; it leads to a view only if the URL map
     * has an entry under "ok", otherwise getUrl yields null.
     */
    public static final String OK = "ok";
    /**
     * The method that is invoked by an HTTP Input Processor for the action id given in the HTTP request.
     *
     * @param  context  the application the request belongs to
     * @param  req      the request holding the parameters of this action
     * @return the result of the action, used to look up the next URL
     */
    public abstract String doProcess(Application context,bias.jsp.BIASServletRequest req) throws Exception;

    protected void debug(String value) {
        WebHelper.debug(this,value);
    }

    /**
     * Logs every request parameter as name=value; a failure reading one value is swallowed so the
     * remaining parameters still get logged.
     */
    public static void debugParams(BIASServletRequest req) throws Exception {
        Iterator<String> i = req.getParameterMap().keySet().iterator();

        while (i.hasNext()) {
            String name = i.next();
            try {
                WebHelper.debug(null,name+"="+req.getParameter(name));
            } catch (Exception e){}
        }
    }
}
