package bias.jsp.tagext;

import bias.app.Application;
import bias.security.User;

import jakarta.servlet.jsp.JspTagException;

import java.util.Map;

/**
	tag : _taglibprefix:personalization <BR>
	This tag allows users to be profiled using an expression listed in the documenation ,
	and if that is true will display content.	
	This tag <B>does</B> support user context.
	<p><B>Attributes</B></p>
	<table class=stdtable cellspacing=0>
		<tr>
			<th width="71">&nbsp;Attribute&nbsp;</th>
			<th width="40">&nbsp;Required&nbsp;&nbsp;&nbsp;</th>
			<th width="102">&nbsp;Runtime Expression Allowed</th>
			<th width="47">&nbsp;Type</th>
			<th width="86">&nbsp;Default value</th>
			<th>&nbsp;Description</th>
		</tr>
		<tr>
			<td >&nbsp;rule&nbsp;</td>
			<td >&nbsp;Yes&nbsp;&nbsp;&nbsp;</td>
			<td >&nbsp;Yes&nbsp;&nbsp;&nbsp;&nbsp;</td>
			<td >&nbsp;String&nbsp;&nbsp;</td>
			<td >&nbsp;-&nbsp;&nbsp;&nbsp;</td>
			<td >&nbsp;Specify profile query to be run. &nbsp;Use the format ${parameter} to include a request 
			parameter in queries. &nbsp;</td>
		</tr>
		<tr>
			<td>&nbsp;reverse&nbsp;</td>
			<td>&nbsp;No&nbsp;</td>
			<td>&nbsp;Yes&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td>
			<td>&nbsp;Boolean&nbsp;&nbsp;</td>
			<td>&nbsp;false&nbsp;&nbsp;&nbsp;&nbsp;</td>
			<td>&nbsp;Inverts the boolean result of the profiling query. </tr>
	</table>
	<BR>		
	<p><B>Example</B></p>
<p class=code >&lt;bb:content name="x1" category="/sites/home"/&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;bb:contentProperty property="screenName" content="$x1" 
	default="" /&gt;<br>
	&nbsp;&nbsp;&lt;bb:principal&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;h1&gt;Customized search for <br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;bb:searchLink  querySubject="CASECS" querySelector="ALL" queryObject="RECORD" 
	content="$x1" 
	property="screenName" useProperty="true" querySubTree="true" attributePrefix="$screenName.$" 
	location="&lt;%=app.getHome()+\"/user.jsp\"%&gt;"&gt; IBM Mainframes &lt;/bb:searchLink&gt;&lt;br&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/bb:searchLink&gt; <br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;bb:searchLink  querySubject="CASECS" querySelector="ALL" queryObject="RECORD" 
	content="$x1" 
	property="screenName" useProperty="true" querySubTree="true" attributePrefix="$screenName.$" 
	location="&lt;%=app.getHome()+\"/user.jsp\"%&gt;"&gt;Linux &lt;/bb:searchLink&gt;&lt;br&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;h1&gt;<br>
	&lt;/bb:principal&gt;&lt;/p&gt;</p>
<BR>	
<p><B>See also</B></p>
<p class=desc_body >user, contentquery, methodparams</p>
*/
public class PersonalizationTag extends BIASBodyTagSupport
{
	
	private String rule = null;
	
	/**
		Specifies a rule query to be run. 
	*/
	public String getRule()
	{
		return rule;
	}
	/**
		Specifies a rule query to be run. 
	*/
	public void setRule(String value)
	{
		rule = value;
	}
	
	private boolean reverse = false;
	
	/**
		Inverts the boolean result of the profiling query. 
	*/
	public void setReverse(String value)
	{
		// Boolean.valueOf is true only for "true" in any case, so null or any other text turns
		// reverse off.
		reverse = Boolean.valueOf(value).booleanValue();
	}
	
	/**
		Accessor method. 
	*/
	public String getReverse()
	{
		// Reads back as the text "true" or "false" to match the String setter.
		return ""+reverse;
	}
	
	/**
	 * Evaluates the rule for the current user against the raw request parameters. A missing
	 * application, or any exception from the service, counts as false.
	 */
	private boolean execute() throws Exception
	{		
		User user = getUser();
		Map<String,String[]> props = pageContext.getRequest().getParameterMap();
		Application app = getApp();
		if (app==null) return false;
		try{
			return app.getServices().getPersonalizationService().evaluate(rule,user,props);
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Includes the body only when the rule result, after any reversal, is true.
	 */
	public int doStartTag() throws JspTagException
	{
		try{
			boolean exec = execute();
			// Reversal comes after execute, so with reverse set a failed evaluation shows the
			// body. An exception escaping execute skips the body whatever reverse is.
			if (reverse) exec = !exec;
			if (exec) 
				return EVAL_BODY_INCLUDE;
			else 
				return SKIP_BODY;
		}catch(Exception ex)
		{
			return SKIP_BODY;
		}
	}
}
