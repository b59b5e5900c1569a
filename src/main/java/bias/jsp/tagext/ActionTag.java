package bias.jsp.tagext;

import bias.app.Application;
import bias.jsp.AppIsNullException;
import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;
import bias.jsp.forms.BIASAction;
import bias.jsp.forms.InputProcessor;
import bias.jsp.forms._activateUser;
import bias.jsp.forms._addContent;
import bias.jsp.forms._addFile;
import bias.jsp.forms._addFileToUserStore;
import bias.jsp.forms._addGroup;
import bias.jsp.forms._addResource;
import bias.jsp.forms._addToCart;
import bias.jsp.forms._addUser;
import bias.jsp.forms._addUserToGroup;
import bias.jsp.forms._assignPermission;
import bias.jsp.forms._basicPurchase;
import bias.jsp.forms._cancelOrder;
import bias.jsp.forms._changePassword;
import bias.jsp.forms._chat;
import bias.jsp.forms._createTopic;
import bias.jsp.forms._deleteContent;
import bias.jsp.forms._deleteGroup;
import bias.jsp.forms._deleteResource;
import bias.jsp.forms._deleteUser;
import bias.jsp.forms._emptyCart;
import bias.jsp.forms._importACTContacts;
import bias.jsp.forms._login;
import bias.jsp.forms._logout;
import bias.jsp.forms._makePayment;
import bias.jsp.forms._placeOrder;
import bias.jsp.forms._placeOrderFromCart;
import bias.jsp.forms._progressOrder;
import bias.jsp.forms._protect;
import bias.jsp.forms._removeFromCart;
import bias.jsp.forms._removeStream;
import bias.jsp.forms._removeUserFromGroup;
import bias.jsp.forms._sendMessage;
import bias.jsp.forms._sendPassword;
import bias.jsp.forms._unprotect;
import bias.jsp.forms._updateCart;
import bias.jsp.forms._updateContent;
import bias.jsp.forms._updateUser;

import com.vaultagemedia.apputils.ProgressMeter;
import com.vaultagemedia.io.StringTool;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspTagException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs a named server-side action when a page is evaluated. The action is looked up first in a
 * static registry of built-in actions and otherwise in the application's web-flow service. The tag
 * fires unconditionally or only when the request's actionid matches. It can print its result or
 * store it under the tag's id. On failure it records the exception for an ActionErrorTag and skips
 * its body. When it is the outermost tag, its end also deletes the temporary files named by _file_
 * request parameters.
 */
public class ActionTag extends BIASBodyTagSupport {

	private static final boolean LOG = false;
	
	public static final long serialVersionUID = 3L;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
	/**
	 * The default id "null" maps to the built-in _null entry of the registry.
	 */
	private String actionid = "null";
	public static final String FILE_PREFIX = "_file_";
	
	
	public String getActionid() {
		return actionid;
	}

	public void setActionid(String newActionid) {
		actionid = newActionid;
	}

	private String params;
	public void setParams(String value) {
		params = value;
	}
	
	private String matchRequest = null;
	public void setMatchrequest(String value) {
		matchRequest = value;
	}

	private boolean printResult = false;
	public void setPrintresult(boolean value) {
		printResult = value;
	}
	
	private ProgressMeter progressMeter;

	private BIASServletRequest biasReq;
	
	public void setMeter(ProgressMeter meter) {
		progressMeter = meter;
	}
	
	public ProgressMeter getMeter() {
		return progressMeter;
	}
	
	@Override
	public int doStartTag() throws JspTagException {
		try {
			
			biasReq = new BIASServletRequest(
				                (HttpServletRequest)pageContext.getRequest(),
								getApp(),
								(HttpServletResponse)pageContext.getResponse(),
								pageContext.getOut());

			boolean shouldFire = false;
			if (matchRequest == null) {
				shouldFire = true;
			} else {
				// Without matchrequest the action always fires. Otherwise the request's actionid
				// parameter must equal it, ignoring case, and a missing parameter never matches.
				shouldFire = matchRequest.equalsIgnoreCase(biasReq.getParameter("actionid"));
			}
			
			if (!shouldFire) {
				return SKIP_BODY;
			}
			
			String result = process(actionid, biasReq);
			if (printResult)
				pageContext.getOut().print(result);
			if (getId() != null)
				pageContext.setAttribute(getId(), result);
	
			return EVAL_BODY_INCLUDE;
			
		} catch (Exception ex) {
			// Stores the exception under the onerror name plus ".err", where an ActionErrorTag
			// with the same name finds it. With no onerror nothing is stored.
			ActionErrorTag.setException(pageContext, onError, ex);
			super.error(ex, false, false);
			return SKIP_BODY;
		}
	}

	private String onError = null;
	public void setOnerror(String value) {
		onError = value;
	}


	@Override
	public int doEndTag() {
		// Only a tag with no enclosing tag performs the cleanup.
		if (getParent() == null) {
			// We are the root element, so delete temporary data files
			try {
				if (biasReq == null) {
					// biasReq is still null if doStartTag failed before building it, so a plain
					// request wrapper is made here.
					biasReq = new BIASServletRequest((HttpServletRequest)pageContext.getRequest(), getApp());
				}
				
				// Each parameter whose name starts with _file_ holds a path, and that file is
				// deleted. A failure on one file is recorded and the loop continues, so a later
				// failure overwrites the attribute of an earlier one.
				Map<String, String> files = biasReq.getParameterMap(ActionTag.FILE_PREFIX, false);
				Iterator<String> iter = files.keySet().iterator();
				while (iter.hasNext()) {
					try {
						String param = iter.next();
						String filename = biasReq.getParameter(param);
						File file = new File(filename);
						file.delete();
					} catch (Exception ex) {
						ActionErrorTag.setException(pageContext, onError, ex);
					}
				}
			} catch (Exception ex) {
				ActionErrorTag.setException(pageContext, onError, ex);
			}
		}
		return SKIP_BODY;
	}
	
	public static BIASAction getAction(String fireactionid, Application app) throws Exception {
		
		// The static registry is checked first, so a built-in id never reaches the application and
		// works even when the app is null.
		BIASAction action = actions.get(fireactionid);
		
		if (action == null) {
			if (app == null) {
				throw new AppIsNullException(fireactionid);
			}
			try {
				// Any exception from the web-flow lookup is swallowed and treated as not found.
				InputProcessor ip = app.getServices().getWebFlowService();
				action = ip.getBIASAction(fireactionid);
			} catch (Exception e) {
				// Ignored
			}
		}
		// If the action is still null, actionNotSupported is called with the id passed through
		// StringTool.sanitize.
		if (action == null) ThrowException.actionNotSupported(StringTool.sanitize(fireactionid));
		
		return action;
	}
	
	public String process(String fireactionid, BIASServletRequest req)
		throws Exception {
		
		Application app = getApp();
		
		BIASAction action = getAction(fireactionid, app);
		
		if (params != null) {
			// Values from the matching params tag are merged into the request before the action
			// runs.
			TagParamsFacade apt = TagParamsTag.find(this, pageContext.getRequest(), params);
			if (apt != null) {
				req.putAll(apt.getAll());
			}
		}
		
		return action.doProcess(app, req);
	}

	@Override
	public String toString() {
		try {
			return getApp() + ":" + actionid;
		} catch (Exception ec) {
			// When getApp throws, "null" replaces the application part.
			return "null" + ":" + actionid;
		}
	}

	/**
	 * Shared by every tag instance. It is filled once by the static initializer and only read
	 * afterwards, and its keys are matched case-sensitively, unlike matchrequest.
	 */
	private static Map<String, BIASAction> actions = new HashMap<String, BIASAction>();
	
	static {
		actions.put("null", new _null());
		actions.put("login", new _login());
		actions.put("logout", new _logout());
		actions.put("add_user", new _addUser());
		actions.put("delete_user", new _deleteUser());
		actions.put("update_user", new _updateUser());
		actions.put("add_user_to_group", new _addUserToGroup());
		actions.put("remove_user_from_group", new _removeUserFromGroup());
		actions.put("activate_user", new _activateUser());
		actions.put("add_group", new _addGroup());
		actions.put("delete_group", new _deleteGroup());
		actions.put("add_resource", new _addResource());
		actions.put("delete_resource", new _deleteResource());
		actions.put("protect", new _protect());
		actions.put("unprotect", new _unprotect());
		actions.put("assign_permission", new _assignPermission());
		actions.put("add_to_cart", new _addToCart());
		actions.put("remove_from_cart", new _removeFromCart());
		actions.put("empty_cart", new _emptyCart());
		actions.put("place_order_from_cart", new _placeOrderFromCart());
		actions.put("place_order", new _placeOrder());
		actions.put("progress_order", new _progressOrder());
		actions.put("cancel_order", new _cancelOrder());
		actions.put("make_payment", new _makePayment());
		actions.put("basic_purchase", new _basicPurchase());
		actions.put("create_stream", new _createTopic());
		actions.put("remove_stream", new _removeStream());
		actions.put("add_content", new _addContent());
		actions.put("update_content", new _updateContent());
		actions.put("delete_content", new _deleteContent());
		actions.put("send_message", new _sendMessage());
		actions.put("send_password", new _sendPassword());
		actions.put("change_password", new _changePassword());
		actions.put("add_file", new _addFile());
		actions.put("update_cart", new _updateCart());
		actions.put("chat", new _chat());
		actions.put("import_act", new _importACTContacts());
		actions.put("add_to_userstore", new _addFileToUserStore());
	}
}
