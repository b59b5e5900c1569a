package bias.jsp.tagext;

import bias.app.Application;
import bias.jsp.WebHelper;
import bias.security.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

/**
*
* Tag can be used to retrieve information about user(s)
*
*/

public class UserInfoTag extends BIASTagSupport
{
  private static final long serialVersionUID = 1L;
  
  /**
  * The name of the user whose information to display. If not set, the site's current user will be used.
  * Optional.
  *
  */
  private String name = null;
  public void setName(String value)
  {
    this.name = value;
  }

  /**
  *
  * If the user information being retrieved does not contain data in the specified property,
  * or if retrieving it fails, this value will be used in its place. Optional.
  *
  */
  private String defaultvalue = "";
  public String getDefault()
  {
    return defaultvalue;
  }
  public void setDefault(String value)
  {
    this.defaultvalue = value;
  }

  /**
  *
  * User profile property to display. If not set, the user name is displayed.
  *
  */
  private String property = null;
  public String getProperty()
  {
    return property;
  }
  public void setProperty(String value)
  {
    this.property = value;
  }

  /**
   * The user is resolved, the property is read and filtered, and the result is printed. If an id
   * is set, the result is also stored as a page attribute under that id.
   */
  public int doStartTag() throws JspTagException 
  {
    String result = null;
    User user = null;
    try
    {
      // no name given: use the current user
      if( name==null )
      {
        user = getUser();
      }
      // named user: look it up and load its attributes
      else
      {
        user = getApp().getRealm().getAuthentication().authenticate(name);
        getApp().getRealm().getElementManager().getUserAttributes( user );
      }
      result = getProperty(pageContext, getApp(), user, property);
      if( result==null )
        result = this.defaultvalue;
      // A default used because the property was null is filtered here. The one set in the catch
      // below is not.
      result = ContentProperties.filter(result, TextFilterTag.find(this));
    }
    catch(Exception ex)
    {
      result = this.defaultvalue;
    }
    try
    {
      if( getId()!=null )
      {
        pageContext.setAttribute(getId(), result);
      }
      pageContext.getOut().print(result);
    }
    catch(Exception e)
    {
    }
    return EVAL_BODY_INCLUDE;
  }

  /**
  *
  * Gets property value
  *
  * @param pageContext
  * @param app
  * @param user
  * @param property
  *
  * @return String value of the property
  */
  protected static String getProperty(PageContext pageContext, Application app, User user, String property) throws Exception
  {
    // Reserved names start with "_" and are matched ignoring case. They are checked before the
    // profile, so a profile key such as "_userid" can never be read here.
    String result = null;
    if( property==null )
    {
      result = user.getName();
    }
    else if( property.equalsIgnoreCase("_username") )
    {
      result = user.getName();
    }
    else if( property.equalsIgnoreCase("_userid") )
    {
      result = Integer.toString(user.getId());
    }
    else if( property.equalsIgnoreCase("_isactive") )
    {
      result = String.valueOf(user.isActive());
    }
    else if( property.equalsIgnoreCase("_usergroups") )
    {
      result = user.getGroups().toString();
    }
    else if( property.equalsIgnoreCase("_userrealm") )
    {
      result = user.getRealm();
    }
    else if( property.equalsIgnoreCase("_sessionid") )
    {
      try
      {
        result = WebHelper.getSession( (HttpServletRequest)pageContext.getRequest() ).getId();
      }
      catch( Exception ex )
      {
        // no session available: leave result null
      }
    }
    else
    {
      result = (String)user.getProfile().get(property);
    }
    return result;
  }
}
