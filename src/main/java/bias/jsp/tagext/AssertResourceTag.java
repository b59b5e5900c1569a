/*
 * Includes the tag body only when a rule about a user and a named resource holds; otherwise it
 * prints the fail notice and skips the body. doStartTag asks isAccessible, which takes the user
 * from the username attribute or from the session, gets the application from the base class, and
 * checks the rule against the realm's authorization or element manager. Any exception during the
 * check counts as a failed rule.
 */
package bias.jsp.tagext;

import bias.app.Application;
import bias.security.User;

import jakarta.servlet.jsp.JspTagException;

/*
	Examples: 
 		- in a statemachine, use username parameter to allow someone else to transition,
 		  could be a  "hidden" user
 		- generate nag-screens for users if criteria are not met
 */

public class AssertResourceTag extends BIASBodyTagSupport {

	private String name = null;
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	
	private String failnotice = "";
	public String getFailnotice() {
		return failnotice;
	}
	public void setFailnotice(String value) {
		this.failnotice = value;
	}
	
	/**
	 * Holds the lowercased rule. A rule outside the listed names falls through to the read check
	 * at the end of isAccessible.
	 */
	private String operation = "read";
	
	/** @ms.attributedef
	 
	 	description="login/notlogin/notread/notwrite/read/write/readandwrite/readorwrite/notreadandnotwrite/notreadornotwrite/protected/unprotected."
	 	type = "String" 
	*/	
	
	public void setRule(String value) {
		// Lowercasing makes the rule match regardless of case, so "ReadOrWrite" works like
		// "readorwrite".
		operation = value.toLowerCase();
	}
	
	public String getRule() {
		return operation;
	}
	
	private String username = null;
	/** @ms.attributedef
	  *	description="Any existing user. Blank means current."
	 	type = "String" 
	*/	
	public void setUsername(String value) {
		this.username = value;
	}
	
	/**
	 * With a username set, the user comes from the element manager. An unknown name or any lookup
	 * failure gives null, so "login" then fails and "notlogin" passes.
	 */
	public User getUser() {
		if(username == null)
			return super.getUser();
		
		try {
			return this.getApp().getRealm().getElementManager().getUser(username);
			
		} catch(Exception e) {
			return null;
		}
	}
	
	private boolean isAccessible() {		
		User user = getUser();
		try {
			Application app = this.getApp();
			// The login rules are tested before the name check, so they work without a name
			// attribute.
			if(operation.equals("login"))
				return ( !( user == null) );
			if(operation.equals("notlogin"))
				return ( ( user == null) );
			
			// Every resource rule needs a name. Without one the tag fails, even for negated rules
			// such as "notread".
			if(name == null)
				return false;
			
			if(operation.equals("read"))
				return app.getRealm().getAuthorization().hasReadAccess(user, name);
			
			if(operation.equals("notread"))
				return !app.getRealm().getAuthorization().hasReadAccess(user, name);
			
			if(operation.equals("write"))
				return app.getRealm().getAuthorization().hasWriteAccess(user, name);
			
			if(operation.equals("notwrite"))
				return !app.getRealm().getAuthorization().hasWriteAccess(user, name);
			
			if(operation.equals("readandwrite"))
				return ((
						app.getRealm().getAuthorization().hasReadAccess(user, name)) && 
						(app.getRealm().getAuthorization().hasWriteAccess(user, name)
						));
			
			if(operation.equals("readorwrite"))
				return ((
						app.getRealm().getAuthorization().hasReadAccess(user, name)) || 
						(app.getRealm().getAuthorization().hasWriteAccess(user, name)
						));
			
			if(operation.equals("notreadandnotwrite"))
				return !(
						(app.getRealm().getAuthorization().hasReadAccess(user, name)) || 
						(app.getRealm().getAuthorization().hasWriteAccess(user, name)
						));
			
			if(operation.equals("notreadornotwrite"))
				return !((
						app.getRealm().getAuthorization().hasReadAccess(user, name)) && 
						(app.getRealm().getAuthorization().hasWriteAccess(user, name)
						));
			
			// A resource counts as protected when the element manager's getResource returns
			// without throwing.
			if(operation.equals("protected")) {
				try {
					app.getRealm().getElementManager().getResource(name);
					return true;
				} catch(Exception e) {
					return false;
				}
			}

			if(operation.equals("unprotected")) {
				try {
					app.getRealm().getElementManager().getResource(name);
					return false;
				} catch(Exception e) { 
				} 			
				return true;
			}
		
			return app.getRealm().getAuthorization().hasReadAccess(user, name);
			
		} catch(Exception e) { }			
		return false;
	}
	

	public int doStartTag() throws JspTagException {
		if(isAccessible())
			return EVAL_BODY_INCLUDE;
		
		try {
			// With the default empty notice nothing visible is written. A write error is ignored,
			// and the body is still skipped.
			this.pageContext.getOut().print(this.failnotice);
		} catch(Exception e) { }
		
	    return SKIP_BODY;
	}
}
