/*
 * Wraps an HttpServletRequest as a flat map from each parameter name to one string, with typed
 * getters that fall back to a default and assert getters that report failures through
 * ThrowException. Construction reads the ordinary parameters, or those parsed by an MPRequest for
 * multipart/form-data, and joins repeated values with '|' when USE_MULTISELECT is set. It merges
 * them into a map kept in the request attribute _requestitems, so later wrappers over the same
 * request see values maintained earlier; the multipart parser is cached the same way. Each
 * instance reads its own copy, and a maintain flag on setters also writes to the shared attribute.
 */
package bias.jsp;

import bias.app.BIAS;
import bias.app.PlainApplication;

import com.vaultagemedia.io.StringTool;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;

public class BIASServletRequest
{
	/**
	 * Applies to every instance built afterwards: true joins repeated values, and false keeps the
	 * single value that getParameter returns.
	 */
	public static boolean USE_MULTISELECT = true;
	
	/**
	 * 512 * 1024 = 524288 bytes, used by createMulti only when the application configuration gives
	 * no posted file size limit.
	 */
	public static final int DEFAULT_MAX_CONTENT_SIZE = 512 * 1024;		// 512KB
	public static final char MULTI_PARAM_DELIM = '|';
	public static final String MULTIPART_TYPE = "multipart/form-data";
	public static final String APPLICATION_X_WWW_FORM_URLENCODED
		= "application/x-www-form-urlencoded";
	
	public PrintWriter out;
	public HttpServletResponse response;

	private static final String REQUEST_MAP = "_requestitems";

	private HttpSession session;
	private Map<String,String> requestMap;
	private final HttpServletRequest httpRequest;
	private MPRequest multi;
	private final PlainApplication app;
	private BiasSession biassession;
	private String tempdir;


	//Builds a request from a plain parameter map and session, without any
	//underlying HTTP request.
	public static BIASServletRequest createWithoutHttp(Map<String,String> requestMap, BiasSession biassession) throws Exception{
		return new BIASServletRequest(requestMap, biassession);
	}

	/**
	 * No HTTP request or HttpSession exists here, so httpRequest and session stay null and the
	 * given map becomes requestMap itself rather than a copy. Maintained writes are then skipped
	 * by their NullPointerException handlers, and getFile reports requestNotMulti.
	 */
	private BIASServletRequest(final Map<String,String> requestMap, final BiasSession biassession) throws Exception{
		this.requestMap = requestMap;
		this.biassession = biassession;
		httpRequest = null;
		app = biassession.getApplication();
		initTempDirFromApp();
	}

	//Makes a BIASServletRequest wrapper to the httpRequest
	//and stores the collected parameters in the httpRequest's attribute map
	//with the maintain param set to true
	public BIASServletRequest(final HttpServletRequest req, final PlainApplication app)
		throws Exception
	{
		httpRequest = req;
		this.app = app;
		initTempDirFromApp();
		
		construct(new HashMap<String, String>(), true);
	}


	//same as above but init up the BIAS's writer as well
	public BIASServletRequest(final HttpServletRequest req
		, final PlainApplication app
		, final HttpServletResponse res
		, final Writer w)
		throws Exception
	{
		// A Writer that is already a PrintWriter is used as is and any other is wrapped; without a
		// writer, out stays null.
		if(w != null){
			if(w instanceof PrintWriter){out = (PrintWriter)w;}
			else{out = new PrintWriter(w);}
		}

		response = res;

		httpRequest = req;
		this.app = app;
		initTempDirFromApp();
		construct(new HashMap<String, String>(), true);
	}
	
	public BIASServletRequest(HttpServletRequest req, 
	                          PlainApplication app, 
	                          Map<String, String> newMap, 
	                          boolean maintain) throws Exception{
		httpRequest = req;
		this.app = app;
		initTempDirFromApp();
		construct(newMap, maintain);
	}

	/**
	 * A failure while reading the host application's temp dir propagates out of the constructor.
	 */
	private void initTempDirFromApp() throws Exception
	{
		try
		{
			tempdir = app.getConfiguration().getTempDir();
		}
		catch (Exception ex) //no usable app - fall back to the host application
		{
			tempdir = BIAS.getHostApplication().getConfiguration().getTempDir();
		}
	}

	
	private void construct(final Map<String, String> newMap, final boolean maintain)
		throws Exception
	{
		if(USE_MULTISELECT)
		{
			construct_UseMultiSelect(newMap, maintain);
		}
		else
		{
			construct_NoMultiSelect(newMap, maintain);
		}
	}

	@SuppressWarnings("unchecked")
	private void construct_NoMultiSelect(final Map<String, String> newMap, final boolean maintain)
		throws Exception
	{
		session = httpRequest.getSession(true);
		Map<String,String> tempMap
			= (Map<String,String>)httpRequest.getAttribute(REQUEST_MAP);
		
		if(tempMap == null) {tempMap = new HashMap<String, String>();}
		
		if(isMulti.test(httpRequest))
		{
			createMulti();
			Enumeration<String> en = multi.getParameterNames();
			
			while(en.hasMoreElements())
			{
				String name = en.nextElement();
				tempMap.put(name, multi.getParameter(name));
			}
		}
		else
		{
			Enumeration<String> en = httpRequest.getParameterNames();
			
			while(en.hasMoreElements())
			{
				String name = en.nextElement();
				tempMap.put(name, httpRequest.getParameter(name));
			}
		}
		
		if(maintain)
		{
			tempMap.putAll(newMap);
			httpRequest.setAttribute(REQUEST_MAP, tempMap);
			//let requestMap be a copy of tempMap for sanity's sake
			requestMap = new HashMap<String, String>(tempMap);
		}
		else
		{
			httpRequest.setAttribute(REQUEST_MAP, tempMap);
			//let requestMap be a copy of tempMap for sanity's sake
			requestMap = new HashMap<String, String>(tempMap);
			requestMap.putAll(newMap);
		}
		
		try{getBIASSession();}
		catch(Exception ex){biassession = new BiasSession(null, app, null);} 
	}
	
	@SuppressWarnings("unchecked")
	private void construct_UseMultiSelect(final Map<String, String> newMap, final boolean maintain)
		throws Exception
	{
		session = httpRequest.getSession(true);
		// A map left by an earlier wrapper over the same request is reused, so its entries survive
		// unless this request sends the same name. With _requestitems holding a=1 and the request
		// sending a=2, tempMap ends with a=2.
		Map<String,String> tempMap = (Map<String,String>)httpRequest.getAttribute(REQUEST_MAP);
		
		if(tempMap == null) {tempMap = new HashMap<String, String>();}
		
		JoinParameterValues_UsesMulti joinParameterValues_UsesMulti = new JoinParameterValues_UsesMulti();
		if(isMulti.test(httpRequest))
		{
			createMulti();
			Enumeration<?> en = multi.getParameterNames();
			
			while(en.hasMoreElements())
			{
				final String name = (String)en.nextElement();
				tempMap.put(name, joinParameterValues_UsesMulti.apply(multi.getParameterValues(name)));
			}
		}
		else
		{
			Enumeration<?> en = httpRequest.getParameterNames();
			
			while(en.hasMoreElements())
			{
				final String name = (String)en.nextElement();
				tempMap.put(name, joinParameterValues_UsesMulti.apply(httpRequest.getParameterValues(name)));
			}
		}
		
		// newMap entries win over request values of the same name in both branches. With maintain
		// they go into the shared attribute and outlive this instance; without it they reach only
		// this instance's copy.
		if(maintain)
		{
			tempMap.putAll(newMap);
			httpRequest.setAttribute(REQUEST_MAP, tempMap);
			//let requestMap be a copy of tempMap for sanity's sake
			requestMap = new HashMap<String, String>(tempMap);
		}
		else
		{
			httpRequest.setAttribute(REQUEST_MAP, tempMap);
			//let requestMap be a copy of tempMap for sanity's sake
			requestMap = new HashMap<String, String>(tempMap);
			requestMap.putAll(newMap);
		}
		
		// If UserManager throws, an anonymous BiasSession with no user and no HttpSession is used
		// instead. A null return is kept and retried on the next getBIASSession call.
		try{getBIASSession();}
		catch(Exception ex){biassession = new BiasSession(null, app, null);} 
	}
	
	/**
	 * Joins a parameter's values with MULTI_PARAM_DELIM and skips nulls, so ["x", null, "y"] gives
	 * "x|y". A single value is returned unchanged and an empty array gives null. getParameters
	 * splits at the same delimiter, so a value containing '|' comes back as several values.
	 */
	static class JoinParameterValues_UsesMulti implements Function<String[], String>
	{
		@Override
		public String apply(final String[] values)
		{
			if(values.length == 0) return null;
			if(values.length == 1) return values[0];
			final StringBuilder result = new StringBuilder();		
			for(int i = 0; i < values.length; i++)
			{	
				if(values[i] != null)
				{
					if(result.length() > 0)
					{
						result.append(MULTI_PARAM_DELIM);
					}
					result.append(values[i]);
				}
			}
			
			return result.toString();
		}
	}
	
	public HttpServletRequest getHttpRequest(){
		return httpRequest;
	}
	
	public HttpSession getSession(){
		return session;
	}
	
	/**
	 * Looked up lazily through UserManager and cached; the method is synchronized so concurrent
	 * callers share one lookup.
	 */
	public synchronized BiasSession getBIASSession() throws Exception{
		if(biassession == null){
			biassession = UserManager.getSession(httpRequest);
		}
		return biassession;
	}
	
	/**
	 * Iterates a snapshot of the names, so callers may add or remove parameters while iterating.
	 */
	public Iterator<String> getParameterNames(){
		List<String> tempstore = new ArrayList<String>();
		Iterator<String> rat = requestMap.keySet().iterator();
		while(rat.hasNext()){
			tempstore.add(rat.next());
		}
		return tempstore.iterator();
	}
	
	public void putAll(Map<String,String> map) throws Exception{
		putAll(map,false);
	}
	
	@SuppressWarnings("unchecked")
	public void putAll(Map<String,String> map,boolean maintain) throws Exception{
		requestMap.putAll(map);
		if(maintain){
			try{
				Map<String,String> map2 = (Map<String,String>)httpRequest.getAttribute(REQUEST_MAP);
				map2.putAll(map);
				httpRequest.setAttribute(REQUEST_MAP, map2);
			}
			catch(NullPointerException e){/*oh well, we'll just not maintain it*/}
		}
	}
	
	/**
	 * Null values become empty strings because Properties, being a Hashtable, rejects null values.
	 */
	public Properties paramsToProps() throws Exception{
		Properties result = new Properties();
		for(Iterator<String> it = requestMap.keySet().iterator(); it.hasNext(); ){
			String name = it.next();
			String value = getParameter(name);
			value = (value == null ? "" : value);
			result.setProperty(name, value);
		}
		return result;
	}
	
	public String getParameter(String param, String deflt){
		String result = getParameter(param);
		if(result == null){return deflt;}
		
		return result;
	}
	
	/**
	 * A missing value reaches parseLong as null and throws, so absent and malformed parameters
	 * both give deflt; the int and double overloads behave the same way.
	 */
	public long getParameter(String param, long deflt){
		try{
			return Long.parseLong(getParameter(param));
		}
		catch(Exception ex){
			return(deflt);
		}
	}
	
	public int getParameter(String param, int deflt){
		try{
			return Integer.parseInt(getParameter(param));
		}
		catch(Exception ex){
			return(deflt);
		}
	}
	
	public double getParameter(String param, double deflt){
		try{
			return Double.parseDouble(getParameter(param));
		}
		catch(Exception ex){
			return(deflt);
		}
	}
	
	/**
	 * Here deflt applies only when the parameter is absent. "ON" or "True" give true, while any
	 * other present value, such as "yes", gives false.
	 */
	public boolean getParameter(String param, boolean deflt){
		try{
			String v = getParameter(param);
			if(v == null){return(deflt);}
			
			return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on");
		}
		catch(Exception ex){
			return(deflt);
		}
	}
	
	public String getParameter(String param){
		return requestMap.get(param);
	}
	
	/**
	 * Reverses the join done at construction, so "x|y" gives x and y.
	 */
	public String[] getParameters(String param){
		String all = getParameter(param);
		if(all == null){return null;}
		return StringTool.split(all,MULTI_PARAM_DELIM);
	}
	
	public void setParameter(String name, int value){
		setParameter(name, Integer.toString(value), false);
	}
	
	public void setParameter(String name, int value, boolean maintain){
		setParameter(name, Integer.toString(value), maintain);
	}
	
	public void setParameter(String name, String value){
			setParameter(name,value,false);
	}
	
	@SuppressWarnings("unchecked")
	public void setParameter(String name, String value, boolean maintain){
		try{
			requestMap.put(name,value);
			if(maintain){
				Map<String,String> map = (Map<String,String>)httpRequest.getAttribute(REQUEST_MAP);
				map.put(name, value);
				httpRequest.setAttribute(REQUEST_MAP,map);
			}
		}
		catch(NullPointerException e){/*oh well*/}
	}
	
	public void remove(String name){
		requestMap.remove(name);
	}
	
	/**
	 * Returns the live map, not a copy, so changes made through it alter this instance's
	 * parameters but not the shared attribute.
	 */
	public Map<String,String> getParameterMap() throws Exception{
		return requestMap;
	}

		

	//collect all params whose names start with 'prefix' into a new Map,
	//optionally stripping the prefix from the keys
	public Map<String,String> getParameterMap(String prefix, boolean removePrefix){
		Map<String,String> result = new HashMap<String,String>();
		Map.Entry<String,String> entry;
		for(Iterator<Map.Entry<String, String>> it = requestMap.entrySet().iterator(); it.hasNext();){
			entry = it.next();
			if((entry.getKey()).startsWith(prefix)){
				String n = null;
				if (removePrefix) {
					n = (entry.getKey()).substring(prefix.length());
				}
				else {
					n = entry.getKey();
				}
				result.put(n,entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Parse failures, including a missing parameter, go to ThrowException. The trailing return is
	 * reached only if that call returns normally, and the same holds for the other assert methods.
	 */
	public double assertDouble(String param) throws ParameterNotFoundException{
		try{
			return Double.parseDouble(getParameter(param));
		}
		catch(Exception ex){ThrowException.assertDoubleFailed(param,getParameter(param));}
		return 0.0;
	}
	
	public long assertLong(String param) throws ParameterNotFoundException{
		try{
			return Long.parseLong(getParameter(param));
		}
		catch(Exception ex){ThrowException.assertIntFailed(param,getParameter(param));}
		return 0L;
	}
	
	public int assertInt(String param) throws ParameterNotFoundException{
		try{
			return Integer.parseInt(getParameter(param));
		}
		catch(Exception ex){ThrowException.assertIntFailed(param,getParameter(param));}
		return 0;
	}
	
	public String assertString(String param) throws ParameterNotFoundException{
		String result = getParameter(param);
		if(result == null){ThrowException.assertStringFailed(param);}
		return result;
	}
	
	/**
	 * "on" counts as true and any other value goes through Boolean.valueOf, so "TRUE" gives true
	 * and "yes" gives false. A missing parameter fails at equals and is reported as a boolean
	 * assertion failure.
	 */
	public boolean assertBoolean(String param) throws ParameterNotFoundException{
		try{
			String p = getParameter(param);
			if(p.equals("on")){return true;}
			
			return Boolean.valueOf(p);
		}
		catch(Exception ex){ThrowException.assertBooleanFailed(param);}
		return false;
	}
	
	/**
	 * format is a SimpleDateFormat pattern such as "yyyy-MM-dd". An invalid pattern, a missing
	 * value and unparseable text are all reported with the value and the pattern.
	 */
	public Date assertDate(String param,String format) throws ParameterNotFoundException{
		String result = getParameter(param);
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(result);
		}
		catch(Exception ex){
			ThrowException.assertDateFailed(param,result,format);
		}
		return null;
	}

	/**
	 * A NullPointerException while preparing or reading the multipart parser, as when there is no
	 * HTTP request, is reported as requestNotMulti.
	 */
	public Enumeration<String> getFileNames() throws Exception{
		try{
			createMulti();
			return multi.getFileNames();
		}
		catch(NullPointerException ex){ThrowException.requestNotMulti();}
		return null;
	}
	
	public File getFile(String name) throws Exception{
		try{
			createMulti();
			return multi.getFile(name);
		}
		catch(NullPointerException ex){ThrowException.requestNotMulti();}
		return null;
	}
	
	/**
	 * A missing or non-numeric txnid, a missing session or any other failure counts as no
	 * transaction.
	 */
	public boolean hasTransaction() throws Exception{
		try{
			return getBIASSession().getTransactionManager().exists(Long.parseLong(getParameter("txnid")));
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Commits by the name in txnname, not by the numeric txnid that hasTransaction checks.
	 */
	public void endTransaction() throws Exception{
		getBIASSession().getTransactionManager().commit(getParameter("txnname"));
	}

	/**
	 * Parses the body at most once per request. A parser stored under multipartrequest by an
	 * earlier wrapper is reused; otherwise one is built with the temp dir and size limit and
	 * stored for later wrappers.
	 */
	private void createMulti() throws Exception{
		if(multi != null){return;}
		multi = (MPRequest)httpRequest.getAttribute("multipartrequest");
		if(multi == null){
			int maxsize = DEFAULT_MAX_CONTENT_SIZE;
			try{
				maxsize = app.getConfiguration().getPostedFileSizeLimit();
			}
			catch(Exception e){
				/*that's ok just continue on with the default one*/
			}
			multi = MPRequestFactory.newMPRequest(httpRequest, tempdir, maxsize);
		}
		httpRequest.setAttribute("multipartrequest", multi);
	}
	
	/**
	 * Matches the content type by lower-cased prefix, so "Multipart/Form-Data; boundary=..."
	 * counts, and a request with no content type does not.
	 */
	static class IsMultiPartRequest implements Predicate<HttpServletRequest>{
		@Override
		public boolean test(HttpServletRequest httpRequest){
			String type = httpRequest.getContentType();
			if(type != null){
				return type.toLowerCase().startsWith(MULTIPART_TYPE);
			}
			return false;
		}
	}
	
	private static Predicate<HttpServletRequest> isMulti = new IsMultiPartRequest();
	
	public OutputStream createWorkAroundForIllegalStateExceptionBug(){
		return new WorkAroundIllegalStateExceptionBug(out);
	}
	
	//exposes a Writer as an OutputStream, for places that need an OutputStream
	//when only the writer is available.
	//closing leaves JSP writers open.
	public static class WorkAroundIllegalStateExceptionBug
		extends OutputStream
	{
		private Writer out;

		public WorkAroundIllegalStateExceptionBug(Writer writer){
			out = writer;
		}

		@Override
		public void write(int b) throws IOException{
			out.write(b);
		}

		@Override
		public void flush() throws IOException{
			out.flush();
		}

		@Override
		public void close() throws IOException{
			if(!(out instanceof JspWriter))
			{
				out.close();
			}
		}
	}
}
