/*
 * Routes web requests to BIASAction objects and maps their results to next-view URLs. load reads
 * webflow.properties, whose keys become both placeholder actions returning their own name and
 * entries in the URL map, then actions.properties and an optional file named by "include.actions",
 * which map action ids to class names created by reflection. nextUrl runs process, which copies
 * parameters into attributes, picks the action from the lower-cased "actionid" parameter or the
 * default, runs it, and looks up its result in the URL map. With hot deploy on, every request
 * reloads the files first.
 */
package bias.jsp.forms;

import bias.app.ServiceImplBase;
import bias.jsp.BIASServletRequest;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * An HTTP input processor is a BIAS Service which routes requests coming from the web to
 * BIASAction components. The action is chosen by the "actionid" request parameter, and the
 * result of the action is mapped to the URL of the next view.
 *
 */
public class InputProcessor extends ServiceImplBase {
    public static final String ACTIONID = "actionid";

    /**
     * Returned when an id has no entry; its result "default" is then looked up in the URL map like
     * any other result.
     */
    private BIASAction defaultaction = new _DefaultAction("default"); //use in case of no match

    /**
     * Keyed by action id; load never clears either map, so later files and reloads add or replace
     * entries, and actions.properties classes replace webflow placeholders of the same id.
     */
    private HashMap actions = new HashMap();   //action map: maps an action id to its action object
    private Properties urls = new Properties(); //link map: maps the result of an action to a link
    private boolean hotdeploy = false;

    /**
     * Loads the component
     */
    private void load() throws Exception {
        String webflowFile = super.getApplication().getConfiguration().getResourceDir()+"/webflow.properties";

		// A missing or unreadable webflow file is ignored, leaving the maps as they were.
		try {
			FileInputStream fis = new FileInputStream(webflowFile);
			try {
				Properties loaded = new Properties();
				loaded.load(fis);
				Enumeration names = loaded.propertyNames();
				while (names.hasMoreElements()) {
					String name = (String)names.nextElement();
					// Each webflow key gets a placeholder action returning the key itself, so an
					// id like "home" resolves straight to the URL stored under "home".
					putAction(name);
				}
				urls.putAll(loaded);
			} finally {
				fis.close();
			}		
        } catch (IOException e) { 
		}
		
        // actions.properties is optional: an IOException such as file not found is swallowed.
        try { //optional
			String actionsFile = super.getApplication().getConfiguration().getResourceDir() + "/actions.properties";
			loadActionsFromFile(actionsFile);
        } catch (IOException e) {
		}

		//load extra actions files as specified in the configuration
		String actionsFile = null;
		try {
			actionsFile = super.getApplication().getConfiguration().getProperty("include.actions");
		} catch (Exception e) {}

        // The included file is resolved against the resource directory; unlike actions.properties,
        // a failure to open it propagates out of load.
        if (actionsFile!=null) { //optional
			loadActionsFromFile(super.getApplication().getConfiguration().getResourceDir()+"/"+actionsFile);
        }		
	}

	//load a set of actions.
	private void loadActionsFromFile(String actionsFile) throws Exception {
		Properties props = new Properties();
		FileInputStream fis = new FileInputStream(actionsFile);
		try {
			props.load(fis);
		} finally {
			fis.close();
		}

		//load actions
		for (Object o:props.keySet()) {
			try {
				String name = o.toString();
				// Each value must name a class with a public no-arg constructor that extends
				// BIASAction; a class that fails to load, instantiate or cast is logged and
				// skipped.
				BIASAction action = (BIASAction)Class.forName(props.getProperty(name)).newInstance();
				putAction(name,action);
			} catch (Exception ex) {
				//ignore, continue loading
				debug(ex.getMessage());
			}
		}
	}
	
    /**
     * Intializes the component
     */
    @Override
    public void init() throws Exception {
		try {
            // Any failure reading the property leaves hot deploy off; Boolean.valueOf gives true
            // only for "true", ignoring case.
            hotdeploy = Boolean.valueOf(getApplication().getConfiguration().getProperty("inputprocessor.hotdeploy")).booleanValue();
        } catch (Exception e) {}		
        load();
    }

    protected void addAttributeStr(HttpServletRequest req, String name, String value){
        req.setAttribute(name,value);
    }

    //	Harvests GET/POST parameters and converts them to attributes in the request
    private void convertRequestParameters(HttpServletRequest req) {
        //Copy them as attributes
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
			addAttributeStr(req,name,req.getParameter(name));
        }
    }


    //gets the action id of the request, in lower case
    private String getActionId(HttpServletRequest req) {
        // Ids are lower-cased, so only lower-case keys in the property files can match; a missing
        // parameter becomes "" and falls to the default action unless "" is registered.
        String result = req.getParameter(ACTIONID);
		if (result == null) result = "";
        return result.toLowerCase();
    }

    //get the BIAS action object
    private BIASAction getActionObject(String actionid) {
        try {
            BIASAction result = getBIASAction(actionid);
            if (result != null) {
                return result;
            } else {
                return defaultaction;
            }
        } catch (NullPointerException ex) { //not found
            return defaultaction;
        }
    }

    //gets the action registered under the given action id
    public BIASAction getBIASAction(String actionid) {
        return (BIASAction)actions.get(actionid);
    }


    //executes the appropriate BIAS action
    private String process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reloading runs before routing, so edited files take effect for this request.
        if (hotdeploy) load(); //reloads the component

        // Parameters become request attributes before the action runs, so the next view can read
        // them as attributes.
        convertRequestParameters(req);
        String actionid = getActionId(req);
        BIASAction action = getActionObject(actionid);
        //execute
        BIASServletRequest req2 = new BIASServletRequest(req,getApplication());
        return action.doProcess(getApplication(),req2);
    }

    //gets the link mapped to the result of an action. This can be overriden
    public String getUrl(String actionid) {
        return urls.getProperty(actionid);
    }

    /**
     * Processes the request and gets the next URL from the result of the action
     * @return either the name of the view for the next request, or null for no view
     */
    public String nextUrl(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // An action result with no mapping gives null, which callers take as no view.
        String actionresult = process(req,res);
        return getUrl(actionresult);
    }

    public int size() {
        return actions.size();
    }

    public boolean contains(String actionid) {
        return (actions.get(actionid) != null);
    }

    public void putAction(String actionid, BIASAction action) {
       actions.put(actionid,action);
    }

    private void putAction(String actionid, String returnstring) {
        putAction(actionid,new _DefaultAction(returnstring));
    }

    private void putAction(String actionid) {
        putAction(actionid,new _DefaultAction(actionid));
    }

}
