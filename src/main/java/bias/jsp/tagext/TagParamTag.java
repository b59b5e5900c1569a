package bias.jsp.tagext;

import bias.jsp.BIASServletRequest;
import bias.jsp.ThrowException;
import bias.security.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspTagException;

/**
	<p><font size="4" color="#008000">Sets a parameter for inclusion in a Tag by another Tag</font></p>
	<p><font color="#008080">Some BIAS tags support the ability to be extended - for example 
	the email tag can send a subtitled mail merge and the calendar tag can display content 
	against a specific date. To do either requires a filter be specified. It's also possible 
	to pass in additional parameters to database and search query filters. The <b>tagparams</b> 
	and <b>tagparam</b> tags enable this to happen
	</font></p>
	<p><em><strong><font size="4">Parent tag</font></strong><br>
	<font size="2"><font color="#008080">tagparams</font></font></em></p>
	<p><b>Attributes</b></p>
	<table class=stdtable  <BORDER="1" cellspacing=0 cellpadding=0>
		<tr>
			<th>&nbsp;Attribute&nbsp;</th>
			<th>&nbsp;Required&nbsp;&nbsp;&nbsp;</th>
			<th>&nbsp;Runtime Expression Allowed</th>
			<th>&nbsp;Type</th>
			<th>&nbsp;Default value</th>
			<th>&nbsp;Description</th>
		</tr>
		<tr>
			<td>&nbsp;name&nbsp;</td>
			<td>&nbsp;Yes&nbsp;&nbsp;&nbsp;</td>
			<td>&nbsp;No</td>
			<td>&nbsp;String</td>
			<td>&nbsp;-</td>
			<td>&nbsp;The name of the parameter to add. </td>
		</tr>
		<tr>
			<td>&nbsp;value&nbsp;</td>
			<td>&nbsp;Yes&nbsp;&nbsp;&nbsp;</td>
			<td>&nbsp;Yes</td>
			<td>&nbsp;String</td>
			<td>&nbsp;-</td>
			<td>&nbsp;Use the format ${parameter} to obtain a parameter value from the 
			incoming request. This allows the page to provide parameters based on dynamic 
			input. </td>
		</tr>
		<tr>
			<td>&nbsp;type</td>
			<td>&nbsp;No</td>
			<td>&nbsp;Yes</td>
			<td>&nbsp;String</td>
			<td>&nbsp;literal</td>
			<td>&nbsp;<b>literal</b> (default) A literal value<br>
			<b>user</b> - property of the currently logged on user (specified as ${UserProperty}) 
			<br>
			<b>application </b>- property of the application (specified as ${%PropertyName%})<br>
			<b>request </b>- property of the servlet request (specified as ${ServletParam})<font>
			</font></td>
		</tr>
		<tr>
			<td>&nbsp;default</td>
			<td>&nbsp;No</td>
			<td>&nbsp;No</td>
			<td>&nbsp;String</td>
			<td>&nbsp;-</td>
			<td>&nbsp;Provide a default value for the parameter if the lookup fails.</td>
		</tr>
	</table>
	<br>
	<p><em>This is a child tag.</em></p>
	<p><b>Example</b></p>
	<p><font color="#008080"><font size="2">&lt;<font size="2" color="#0000FF">bb:tagParams</font> 
	<font color="#000080">name="params"</font>/&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 
	&nbsp;&nbsp;&lt;<font size="2" color="#0000FF">bb:tagParam</font> <font color="#000080">name="mycurrency"</font> 
	<font color="#000080"> type="user" value="currency" /</font>&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;<font size="2" color="#0000FF">/bb:tagParams</font>&gt;</font></font></p>&nbsp;
	<p><b>See also</b></p><P>tagParams, contentQuery</P>
*/

public class TagParamTag extends BIASTagSupport
{
    /**
     * One of literal, user, request or application, matched case-sensitively. Any other value
     * throws inside the try and falls back to the default.
     */
    private String paramtype = "literal";
    private String paramname;
    private String paramvalue;
    /**
     * Empty by default, and the parent drops empty values, so a failed lookup without a default
     * adds nothing.
     */
    private String defaultValue = "";

    public TagParamTag()
    {
    }

	public String getType()
	{
		return paramtype;
	}

    public void setType(String newParamtype)
    {
        paramtype = newParamtype;
    }

    public void setName(String newParamname)
    {
        paramname = newParamname;
    }

	public String getName()
	{
		return paramname;
	}	

    public void setValue(String newParamvalue)
    {
        paramvalue = newParamvalue;
    }

	public String getValue()
	{
		return paramvalue;
	}	
    
	public void setDefault(String value)
	{
		defaultValue = value;
	}

    /**
    * Gets the default attribute
    * @return The default value
    */
    public String getDefault()
    {
        return defaultValue;
    }

    /**
     * Resolves the value by type and hands it to the enclosing tagparams tag. Without a parent the
     * tag does nothing.
     */
    public int doStartTag() throws JspTagException
    {
        TagParamsTag apt = (TagParamsTag) getParent();

        if (apt == null)
            return EVAL_BODY_INCLUDE;

        String value = null;

		try{
			if (paramtype.equals("literal")) value = paramvalue;
			else if (paramtype.equals("user")) value = getUserProperty(getUser(),paramvalue);
			else if (paramtype.equals("request"))
			{
				BIASServletRequest req = new BIASServletRequest(((HttpServletRequest)pageContext.getRequest()),getApp());
				value = req.getParameter(paramvalue);			
			}
			else if (paramtype.equals("application")) value = ApplicationInfoTag.getProperty(getApp(),paramvalue);
			else ThrowException.tagParamTypeNotRecognized(paramtype);
			// A lookup that finds nothing uses the default. Any exception, including one for an
			// unknown type, also uses the default.
			if (value==null) value = defaultValue;
		}catch(Exception ex)
		{
			value = defaultValue;
		}
        
        // A null name is skipped. After the fallback above, value is null only if the default
        // itself was set to null.
        if (paramname != null && value != null)
            apt.addParam(paramname, value);

        return EVAL_BODY_INCLUDE;
    }

	private String getUserProperty(User user, String property) throws Exception
	{
		return UserInfoTag.getProperty(pageContext,getApp(),user,property);
	}

}
