package bias.jsp.tagext;

import bias.app.ThrowBIASException;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.jsp.JspTagException;

/**
	Creates an aggregate tag handler for passing values to other BIAS tags so they can 
	extend, contract or change the way they work. For example a search tag will take
	a parameter which will understand how to make paramaters in a record structured.
	<p><em><strong>Parent tags</strong><br>
	<font size="2">1/ advquery </font>
	<br> <font size="2">2/ datecalendar </font>
	<br> <font size="2">3/ contentquery </font>
	<br> <font size="2">4/ recordquery </font>
	<br> <font size="2">search </font>
	<br> <font size="2">6/ &nbsp;section </font>
	<br> <font size="2">7/ webservice </font>
	<br>
	</em> </p>
	<p><b>Attributes</b></p>
	<table class=stdtable  border="1" cellspacing=0>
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
			<td>&nbsp;No &nbsp;&nbsp;&nbsp;</td>
			<td>&nbsp;No</td>
			<td>&nbsp;String</td>
			<td>&nbsp;-</td>
			<td>&nbsp;Used by other tags (usually contentquery, searchquery) to obtain information 
			from the tag. </td>
		</tr>
	</table>
	<br>
	<p><b>Example</b></p>
	<p><font size="1" color="#008080">&lt;bb:contentQuery name="bbOneRecord" category="${%Static% 
	Stream} " querycomparator="EQUALS" matchduplicates="true" operator="AND" queryobject="RECORD" 
	querysubject="CASECS" selector="ALL" numrecs="0|1" queryValue="${PropertiesFile}::ImportLogToCMSFiltered.xml|${LOB Name.name}&amp;operator=OR|${LOB 
	Name.status}" queryProperties="${PropertiesFile}::ImportLogToCMSFiltered.xml|logs"&gt;<br>
	&nbsp;&nbsp;&lt;bb:tagParams name="registeredCaseQueryFilters"&gt;<br>
	&nbsp;&nbsp;&nbsp;&nbsp;&lt;bb:tagParam name="p1" value="${%LoadFiltersFromDSP%}"/&gt; 
	<br>
	&nbsp;&nbsp;&lt;/bb:tagParams&gt;<br>
	&lt;/bb:contentQuery&gt; <br>
	</font></p>
	<em>This is a parent tag.</em> Inside <b>tagparams </b> use the tag <b>tagparam
	&lt;bb:tagparam&gt;</b> to send values to other BIAS tags
	<p><b>See also</b></p>
	<p>tagparam, contentquery</p>
*/
public class TagParamsTag extends BIASBodyTagSupport
{
	private String name;
	private TagParamsFacade params;
	
	public void setName(String newName)
	{
		name = newName;
	}

	public String getName()
	{
		return name;
	}	

	/**
	 * Publishes a fresh parameter set under the request attribute name + ".apt". For example, name
	 * "filters" gives "filters.apt", and find looks it up under the same key. A null name gives
	 * "null.apt".
	 */
	public int doStartTag() throws JspTagException
	{
		// now let's create our map and store it in the request
		try{
		
			// A new facade is created on every start, so the set from an earlier tag with the same
			// name in this request is replaced.
			params = new TagParamsFacade(this);
			pageContext.getRequest().setAttribute(name + ".apt", params);
		}	
		catch (Exception e)
		{
		}
		return EVAL_BODY_INCLUDE;
	}

	public void addParam(String name, String value)
	{
		try
		{
			// Empty values are dropped. A null value, or params left null by a failed start,
			// throws NullPointerException, and that is ignored.
			if (value.equals("")) return;			
			params.put(name,value);			
		}
		catch (NullPointerException e)
		{}
	}

	/**
	 * Fails through assertNotNull when no tagparams with that name has started earlier in this
	 * request.
	 */
	public static TagParamsFacade find(Object caller,ServletRequest req, String tag)
	{
		TagParamsFacade result = (TagParamsFacade) req.getAttribute(tag +".apt");
		ThrowBIASException.assertNotNull(caller,result,tag);
		return result;
	}
	
	/**
		returns the current set so you can enrich it in the parent tag.
	*/
	public TagParamsFacade getCurrentParams()
	{
		return params;
	}
}
