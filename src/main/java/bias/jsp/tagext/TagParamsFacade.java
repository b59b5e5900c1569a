package bias.jsp.tagext;

import bias.app.Application;
import bias.jsp.ParameterNotFoundException;
import bias.jsp.ThrowException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** class that wraps up a tagparams */
public class TagParamsFacade
{
	/**
	 * Values added through TagParamsTag are never null or empty, because addParam drops those.
	 */
	private Map<String,String> params = new HashMap<String,String>();
	private Application app;
	private String queryName;
	
	
	/**
	 * A null tag leaves app and queryName null.
	 */
	public TagParamsFacade(TagParamsTag tag) throws Exception
	{
		if (tag!=null)
		{
			app = tag.getApp();
			queryName = tag.getName();
		}
	}
	
	public String getName()
	{
		return queryName;
	}
	
	public Application getApp()
	{
		return app;
	}
	
	public void put(String name, String value)
	{
		params.put(name,value);
	}
	
	/** templated versions of getParameter */
	public String getParameter(String param, String deflt)
	{
		String result = getParameter(param);
		if (result==null) return deflt;
		return result;
	}
	/**
	 * A missing or unparsable value gives the default. For example, "12x" returns deflt.
	 */
	public long getParameter(String param, long deflt)
	{
		try{
			return Long.parseLong(getParameter(param));
		}catch(Exception ex){
			return deflt;
		}
	}
	public	int getParameter(String param, int deflt)
	{
		try{
			return Integer.parseInt(getParameter(param));
		}catch(Exception ex){
			return deflt;
		}
	}
	public double getParameter(String param, double deflt)
	{
		try{
			return Double.parseDouble(getParameter(param));
		}catch(Exception ex){
			return deflt;
		}
	}
	/**
	 * A missing value gives the default. A present value is true only for "true" in any case, and
	 * any other text gives false, not the default.
	 */
	public boolean getParameter(String param, boolean deflt)
	{
		try{
			String v = getParameter(param);
			if (v==null) return deflt;
			return v.equalsIgnoreCase("true");
		}catch(Exception ex){
			return deflt;
		}
	}
	
	
	/** Get the param from the tag parameters */
	public String getParameter(String param)
	{
		// A missing key makes get return null and toString throw, which the catch turns into null.
		try{
			return (params.get(param)).toString();
		}catch(NullPointerException ex){
			return null;
		}
	}
	
	
	/** Get all params starting with prefix as a map
		@param prefix		prefix to select as part of the parameter name
		@param removeprefix true to remove the prefex from the map, false to include prefix*/
	public Map<String,String> getParameterMap(String prefix, boolean removeprefix)
	{
		Map<String,String> result = new HashMap<String,String>();
		for (String name:params.keySet())
		{
			if (name.startsWith(prefix))
			{
				result.put(removeprefix?name.substring(prefix.length()):name,params.get(name));		
			}
		}
		return result;		
	}
	
	/** Get the param as a long, fails if not present or not a number */
	public long assertLong(String param) throws ParameterNotFoundException
	{
		try{
			return Long.parseLong(getParameter(param));
		}catch(Exception ex){
			ThrowException.assertIntFailed(param,getParameter(param));
			return 0;
		}
	}
	
	/** Get the param as an int, fails if not present or not int */
	public int assertInt(String param) throws ParameterNotFoundException
	{
		try{
			return Integer.parseInt(getParameter(param));
		}catch(Exception ex){
			ThrowException.assertIntFailed(param,getParameter(param));
			return 0;
		}
	}
	
	/** Get the param as a string, fails if not present */
	public String assertString(String param) throws ParameterNotFoundException
	{
		String result = getParameter(param);
		if (result==null)
			ThrowException.assertStringFailed(param);	
		return result;					
	}
	
	/** Get the param as a boolean */
	public boolean assertBoolean(String param) throws ParameterNotFoundException
	{
		try{
			return Boolean.valueOf(getParameter(param));
		}catch(Exception ex){
			ThrowException.assertBooleanFailed(param);
		}	
		return false;				
	}
	
	/** Get the param as a date, fails if not present or not formatted properly */
	public Date assertDate(String param, String format) throws ParameterNotFoundException
	{
		// A null value or null format makes parsing throw, so missing and malformed dates both
		// report through assertDateFailed.
		String result = getParameter(param);
		try{
			SimpleDateFormat sdf= new SimpleDateFormat(format);
    		return sdf.parse(result);
		}catch(Exception ex){
			ThrowException.assertDateFailed(param,result,format);
		}
		return null;		
	}
	
	/* returns all parameters */
	public Map<String,String> getAll()
	{
		return params;
	}
}
