/*
 * Runs a query when the tag closes and publishes its result for later tags on the request. The
 * data source name picks a prototype from a shared registry, filled by a static block and, on a
 * miss, from queries files. A fresh instance is made, initialised with the tag parameters,
 * application, user, stream name and limit, and then run. The result is sorted, cut to one page
 * and wrapped in a ContentQueryData stored as the request attribute "<name>.qry", which
 * getQueryTag reads back for info and filter tags. Any failure marks the query closed and hands
 * the exception to ActionErrorTag under the onerror name.
 */
package bias.jsp.tagext;

import bias.app.ApplicationNotFoundException;
import bias.app.contman.StreamNotFoundException;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;
import bias.jsp.queries.BIASAppLogQuery;
import bias.jsp.queries.BIASApplicationQuery;
import bias.jsp.queries.BIASContManQuery;
import bias.jsp.queries.BIASContManStreamsQuery;
import bias.jsp.queries.BIASFileSystemQuery;
import bias.jsp.queries.BIASGroupQuery;
import bias.jsp.queries.BIASMessageStoreQuery;
import bias.jsp.queries.BIASNullQuery;
import bias.jsp.queries.BIASQuery;
import bias.jsp.queries.BIASQueryFilter;
import bias.jsp.queries.BIASResourceQuery;
import bias.jsp.queries.BIASShoppingCartQuery;
import bias.jsp.queries.BIASSystemQuery;
import bias.jsp.queries.BIASUserBuddiesQuery;
import bias.jsp.queries.BIASUserLogQuery;
import bias.jsp.queries.BIASUserQuery;
import bias.jsp.queries.BIASUserStorageQuery;
import bias.jsp.queries.GoogleQuery;
import bias.jsp.queries.RSSQuery;

import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * ContentQueryTag can be used to fetch any data object from the application storage.
 * 
 * <p>This tag introduces an abstraction that "any object" can be queried by SQL style queries.
 * Examples of things that you can query: web pages, topics, users and messages. The source attribute
 * is used to identify the type of object. You can also fetch files from the local file system (files type).
 * @see BIASQuery
 */
public class ContentQueryTag extends TagParamsTag
{
	/**
	 * Paging and sort settings, filled from the tag parameters by initQueryTag on each doEndTag
	 * before ContentQueryData copies them.
	 */
	protected int page;
	protected int pageSize;
	protected int limit;
	protected String orderBy;
	protected boolean isOpen;

	protected boolean ascending = true;

    /**
     * The default data source selects the content management query registered as stream.
     */
    private String source = "stream";

	public String getDatasource()
	{ return source; }
	
	public void setDatasource(String value)
	{ source = value; }
	
	private String onError = null;
	
	public void setOnerror(String value)
	{ onError = value; }

	public void setOpen(boolean open)
	{ isOpen = open; }

	public boolean isOpen()
	{ return isOpen; }

	public String getOrderby()
	{ return orderBy; }

	public boolean getAscending()
	{ return ascending; }

	public int getPage()
	{ return page; }

	public int getPagesize()
	{ return pageSize; }
	
    @Override
	public int doEndTag() throws JspTagException
	{
        WebContentList contentResult = null;
		int sizetotal = 0;
		try
        {            
			TagParamsFacade tagParams = TagParamsTag.find(this, pageContext.getRequest(), getName());
			BIASQuery queryToRun = getQueryObject(source);
			// The limit is read here, default 1000, to initialise the query, and initQueryTag
			// reads the same parameter again.
			limit = tagParams.getParameter("_limit", 1000);
			queryToRun.init(pageContext, tagParams, getApp(), getUser(), tagParams.getParameter("_streamname"), limit);
			// perform query
			try
			{
				initQueryTag(tagParams);
				WebContentList r = queryToRun.query();
                // sizetotal is counted before paging, so it is the full result size that
                // _sizetotal and _pages report.
                sizetotal = r.size();
				// Sorting comes before paging, so each page is a slice of the sorted list.
				contentResult = page(order(r, orderBy, ascending), page, pageSize);
			}
			catch(ApplicationNotFoundException ex)
			{
				// A missing application closes the query and records the exception without passing
				// it to error, unlike a missing stream below.
				isOpen = false;
				ActionErrorTag.setException(pageContext, onError, ex);
			}
		    catch(StreamNotFoundException ex)
			{
				isOpen = false;
				ActionErrorTag.setException(pageContext, onError, ex);
				super.error(ex, false, false);
			}
			
			// isOpen is also false when the _open parameter turned the query off.
			if (!isOpen)
			{
				htmlComment(pageContext.getOut(), "BIAS content query " + getName() + " not open");
			}
			else
			{
				htmlComment(pageContext.getOut(), "BIAS content query " + getName() + " returned " + sizetotal + " -->");
				// attach tag data and query result
				ContentQueryData cqd = new ContentQueryData(getApp(), tagParams, contentResult, queryToRun, this, sizetotal);
				// Only an open query is stored, so getQueryTag does not find a closed one.
				pageContext.getRequest().setAttribute(getName() + ".qry", cqd);
			}
		}
		catch(Exception ex)
        {
			ActionErrorTag.setException(pageContext, onError, ex);
			isOpen = false;
			super.error(ex, false, false);
		}
        return EVAL_BODY_INCLUDE;
    }

	public static ContentQueryData getQueryTag(PageContext pageContext, String name) throws Exception
	{
		// Reads the stored data under the query name plus ".qry"; a missing attribute is passed to
		// ThrowException.queryNotFound.
		Object result = pageContext.getRequest().getAttribute(name+".qry");
		if (result == null)
		{
			ThrowException.queryNotFound(name);
			return null;
		}
		return (ContentQueryData)result;
	}

	/**
	 * Fetch parameters from the tag parameters.
	 *
	 * @param facade	tag parameters
	 */
	private void initQueryTag(TagParamsFacade facade)
    {
		// _open defaults to true; when it is false, the other settings keep their previous values.
		isOpen = facade.getParameter("_open", true);
		if (!isOpen())
		{ return; }

		try
		{
			// Pages count from 1, so 0 or -3 becomes 1; a parameter that fails to read leaves page
			// as it was.
			int value = facade.getParameter("_page", 1);
			if (value < 1)
			{value = 1;}
			page = value;
		} catch (Exception e)
		{ }

		try
		{
			// Page size defaults to 100 and is kept at least 1, since page slices by it and the
			// _pages property divides by it.
			int value = facade.getParameter("_pagesize", 100);
			if (value < 1)
			{value = 1;}
			pageSize = value;
		} catch (Exception e)
		{ }

		limit = facade.getParameter("_limit", 1000);

		try
		{ orderBy = facade.getParameter("_orderby"); }
		catch (Exception e)
		{ }

		try
		{
			ascending = facade.getParameter("_ascending", true);
		} catch (Exception e)
		{ }
	}

	/**
	 * Underscore names select a built-in sort; any other non-null name sorts by that content key
	 * part, e.g. price sorts by each item's price part.
	 */
	private WebContentList order(WebContentList list, String orderby, boolean ascending)
	{
		if (orderby == null)
		{ return list; }
		if (orderby.equals("_date"))
		{ return list.sortByDate(ascending); }
		if (orderby.equals("_size"))
		{ return list.sortBySize(ascending); }
		if (orderby.equals("_owner"))
		{ return list.sortByOwner(ascending); }
		if (orderby.equals("_heading"))
		{ return list.sortByHeading(ascending); }
		if (orderby.equals("_description"))
		{ return list.sortByDescription(ascending); }
		if (orderby.equals("_random"))
		{ return list.sortRandom(); }

		return list.sortByKey(orderby, ascending);
	}
	
	/**
	 * Page through the result array by simple offset-based paging.
	 * @param value result set
	 * @param page page identifier
	 * @param pagesize records per page
	 * @return WebContentList
	 */
	private WebContentList page(WebContentList value, int page, int pagesize)
	{
		// On page 1 with everything fitting, the list itself is returned rather than copied.
		if (page == 1 && value.size() <= page * pagesize)
		{	return value;	}
		// Offset paging, e.g. 250 items with page 3 and size 100 give from 200 and to 300, which
		// is clamped below to 250, so 50 items.
		int from = (page-1)*pagesize;
		int to = page*pagesize;
		WebContentList result = new WebContentList();
		// A page past the end, such as page 4 in that example, is empty.
		if (from >= value.size())
		{	return result;	}
		if (to > value.size())
		{	to = value.size();	}
		for (int i = from;i<to;i++)
		{	result.add(value.getContent(i));	}
		return result;
	}

	/**
	 * Each property maps a source name to a query class name. The class is instantiated with its
	 * no-argument constructor and registered by addQuery, replacing any entry of the same name. A
	 * missing or unreadable file, and any entry that fails to load, are skipped without notice.
	 */
	private static void loadQueriesFromFile(String queriesFile)
	{
		Properties props = new Properties();
		try
		{
			FileInputStream fis = new FileInputStream(queriesFile);
			try
			{
				props.load(fis);
			} finally
			{
				// Closing in finally releases the file even when load fails.
				fis.close();
			}
			Iterator<Object> it = props.keySet().iterator();
			while (it.hasNext())
			{
				try
				{
					String queryName = it.next().toString();
					@SuppressWarnings("unchecked")
					BIASQuery action = ((Class<BIASQuery>) Class
							.forName(props.getProperty(queryName))).newInstance();
					addQuery(queryName, action);
				} catch (Exception e)
				{}
			}
		} catch (IOException e)
		{
			;
		}
	}

	/**
	 * On a registry miss, loads queries.properties from the application's resource directory, then
	 * the file named by include.queries if it is set, and looks again. A name that is still
	 * unknown goes to ThrowException.queryTypeNotSupported.
	 */
	private synchronized BIASQuery getQueryObject(String name) throws Exception
    {
        BIASQuery query = queryTypes.get(name);
		if (query == null)
		{
			String queryFile = getApp().getConfiguration().getResourceDir() + "/queries.properties";
			loadQueriesFromFile(queryFile);

            try
            {
                queryFile = getApp().getConfiguration().getProperty("include.queries");
                if (queryFile != null)
                {
                    loadQueriesFromFile(getApp().getConfiguration().getResourceDir() + "/" + queryFile);
                }
            }
            catch (Exception e)
            { }

            query = queryTypes.get(name);
			if (query == null)
            {
                ThrowException.queryTypeNotSupported(getName(), source);
            }
		}
		// Each run gets a new instance of the prototype's class, so state set by init lives in
		// that instance rather than in the registered prototype; every registered class needs an
		// accessible no-argument constructor.
		return query.getClass().newInstance();
	}
	
	public static synchronized void addQuery(String name, BIASQuery query)
	{	queryTypes.put(name, query);	}

	/**
	 * Maps source names to query prototypes. The static block fills the built-ins, and the queries
	 * files can add or replace entries. Tags on requests running at once read and fill it, so it
	 * is a synchronized map.
	 */
	private static Map<String, BIASQuery> queryTypes = Collections.synchronizedMap(new HashMap<String, BIASQuery>());

	/**
	 * Registers the built-in sources under the names the datasource attribute uses.
	 */
	static
	{
		queryTypes.put("stream", new BIASContManQuery());
		queryTypes.put("streams", new BIASContManStreamsQuery());
		queryTypes.put("messages", new BIASMessageStoreQuery());		
		queryTypes.put("applog", new BIASAppLogQuery());
		queryTypes.put("userlog", new BIASUserLogQuery());
		queryTypes.put("system", new BIASSystemQuery());
		queryTypes.put("application", new BIASApplicationQuery());
		queryTypes.put("users", new BIASUserQuery());
		queryTypes.put("groups", new BIASGroupQuery());
		queryTypes.put("resources", new BIASResourceQuery());
		queryTypes.put("buddies", new BIASUserBuddiesQuery());
		queryTypes.put("shoppingcart", new BIASShoppingCartQuery());
		queryTypes.put("files", new BIASFileSystemQuery());
		queryTypes.put("filter", new BIASQueryFilter());
		queryTypes.put("null", new BIASNullQuery());

		queryTypes.put("userstore", new BIASUserStorageQuery());
		queryTypes.put("google", new GoogleQuery());
		queryTypes.put("google", new RSSQuery());
	}

}
