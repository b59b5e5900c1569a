package bias.jsp.tagext;

import bias.app.contman.ContentKey;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;

import com.caldelin.bias.admin.ContentChooser;
import com.caldelin.bias.admin.ContentChooserFilter;

import jakarta.servlet.jsp.JspTagException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This tag filters a content result from a previous query.
 *
 * The filtering is based on a 'filter type', which returs
 * a 'result' (alias) attached to the PageContext.
 *
 * Alternative filter types:
 *
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_KEY_AND
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_KEY_OR
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_ID
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_HEADING
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_DATE
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_TOPIC
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_TEXT_AND
 * @see bias.jsp.tagext.ContentQueryFilterTag#BY_TEXT_OR
 */
public class ContentQueryFilterTag extends BIASTagSupport
{
    /**
     * A copy of the input query's result, replaced by the filtered result in doStartTag.
     */
    private WebContentList list;

	private ContentChooser cchoo;
	private String query;
	private String name;
	private String type;
	private boolean open = true;
	private String orderby;
	private boolean ascending;

    // search arguments
    public static final String BY_KEY_AND        = "bykey_and";
    public static final String BY_KEY_OR         = "bykey_or";
    public static final String BY_TEXT_AND       = "bytext_and";
    public static final String BY_TEXT_OR        = "bytext_or";
    public static final String BY_DATE           = "bydate";
    public static final String BY_TOPIC          = "bystream";
    public static final String BY_ID             = "byid";
    public static final String BY_HEADING        = "byheading";

	// orderby arguments
	public static final String BYDATE = "date";
	public static final String BYSIZE = "size";

    private String input;

	public void setInput(String newName)
	{ input = newName; }

	public String getInput()
	{ return input; }

	public String getQuery()
	{ return query; }

	public void setQuery(String newQuery)
	{ query = newQuery; }

	public void setName(String newName)
	{ name = newName; }

    public String getName()
    { return name; }

    public void setType(String newType)
    { type = newType; }

    public String getType()
    { return type; }

	public void setOpen(boolean value)
	{ open = value; }

	public boolean getOpen()
	{ return open; }

	public boolean getIsOpen()
    { return open; }

	/**
	 * Lower-cased so that matching against BYDATE and BYSIZE ignores case.
	 */
	public void setOrderby(String value)
	{ orderby = value.toLowerCase(); }
	
	public String getOrderby()
	{ return orderby; }
    
	public void setAscending(boolean value)
	{ ascending = value; }
	
	public boolean getAscending()
	{ return ascending; }

	/**
	 * A copy of the input query's data holding this tag's list; the input query keeps its own.
	 */
	public ContentQueryData getQueryTag() throws Exception
	{
		ContentQueryData qt = ContentQueryTag.getQueryTag(pageContext, input);
		return qt.copy(list);
	}

    /**
     * Returns an empty list instead of null when the input query is missing or has no result. Any
     * lookup failure is passed to error().
     */
    public WebContentList getNotices()
    {
        WebContentList result = null;
        try
        {
            ContentQueryData cqd = ContentQueryTag.getQueryTag(pageContext, input);
            result = cqd.getResult();
        }
        catch (Exception ex)
        { error(ex); }
        if (result == null)
        { result = new WebContentList(); }
        return result;
    }

    private void searchByHeading() throws Exception
    {
        // TODO: searchByHeading
    	ThrowException.queryTypeNotSupported(name, BY_HEADING);
    }

    private void searchById() throws Exception
    {
        // TODO: searchById
        ThrowException.queryTypeNotSupported(name, BY_ID);
    }

    private void searchByDate() throws Exception
    {
        // TODO: searchByDate
        ThrowException.queryTypeNotSupported(name, BY_DATE);
    }

    private void searchByTextOR() throws Exception
    {
        // TODO: searchByTextOR
        ThrowException.queryTypeNotSupported(name, BY_TEXT_OR);
    }

    /**
     * Splits query on whitespace into a word set and searches the stream with "and". Only hits
     * also present in the current list are kept, in search-result order. Each matched item is
     * removed from list, so it is matched only once.
     */
    private void searchByTextAND() throws Exception
    {
    	WebContentList temp = null;
    	WebContentList result = new WebContentList();
		Set<String> key = new HashSet<String>();
		StringTokenizer st = new StringTokenizer(query);
		while (st.hasMoreTokens())
		{ key.add(st.nextToken());
        }
		
		temp = getApp().getServices().getContentManagementService().search(
				getQueryTag().getStreamObject().getId(), key, "and");
		
		for (int i=0;i<temp.size();i++)
		{
			for (int j=0;j<list.size();j++)
			{
				if (temp.getContent(i).getId() == list.getContent(j).getId())
				{
					list.remove(j);		    		
		    		result.add(temp.getContent(i));
		    		debug("Adding "+temp.getContent(i).getId());
					break;
				}
			}
		}    	
    	cchoo.getContents().clear();
    	cchoo.getContents().add(result);  	
    }

    /**
     * Each key part filters a fresh chooser over the whole list. The outputs are appended in key
     * order, each item once.
     */
    private void searchByKeyOR() throws Exception
    {
        ContentKey searchKey = new ContentKey(query);

		Iterator<String> iter = searchKey.keySet().iterator();
		WebContentList result = new WebContentList();

		// for each filter, choose content
		while (iter.hasNext())
        {
			ContentChooser partChooser = new ContentChooser();
			partChooser.getContents().add(list);
			ContentChooserFilter filt = new ContentChooserFilter();
			filt.name = iter.next();
			filt.value = searchKey.getPart(filt.name);
			partChooser.addFilter(filt);
			// an item that matches several parts is listed once
			for (WebContent item : partChooser.getContents())
				if (!result.getAll().contains(item)) result.add(item);
        }
		// return filtered list
		cchoo.getContents().clear();
		cchoo.getContents().add(result);
    }

    /**
     * All key parts go onto the one shared chooser, so an item must match every part.
     */
    private void searchByKeyAND() throws Exception
    {
        ContentKey searchKey = new ContentKey(query);

		Iterator<String> iter = searchKey.keySet().iterator();

		// for each filter, filter AND
		while (iter.hasNext())
		{
			ContentChooserFilter filt = new ContentChooserFilter();
			filt.name = iter.next();
			filt.value = searchKey.getPart(filt.name);
			cchoo.addFilter(filt);
		}
    }

    private void searchByTopic() throws Exception
    {
        // TODO: searchByTopic
        ThrowException.queryTypeNotSupported(name, BY_TOPIC);
    }

	@Override
	public int doStartTag() throws JspTagException
    {
        try
        {
        	// Open unless set otherwise. When closed, only an HTML comment is written and no request
        	// attributes are set.
        	if (!open)
        	{
        		htmlComment(pageContext.getOut(), "query "+name+" not open");
        		return EVAL_BODY_INCLUDE;
        	}

        	cchoo = new ContentChooser();
        	cchoo.getContents().add(getNotices());
        	// the chooser's copy, so that the input query's own list is left as it is
        	list = cchoo.getContents();
        	
			// An unrecognised type leaves the chooser unfiltered, so the whole input list passes
			// through. A null type throws, and the exception is reported by the catch below.
			if (type.equals(BY_TOPIC))
			{
				searchByTopic();
			} else if (type.equals(BY_KEY_AND))
			{
				searchByKeyAND();
			} else if (type.equals(BY_KEY_OR))
			{
				searchByKeyOR();
			} else if (type.equals(BY_TEXT_AND))
			{
				searchByTextAND();
			} else if (type.equals(BY_TEXT_OR))
			{
				searchByTextOR();
			} else if (type.equals(BY_DATE))
			{
				searchByDate();
			} else if (type.equals(BY_ID))
			{
				searchById();
			} else if (type.equals(BY_HEADING))
			{
				searchByHeading();
			}
			
			list = cchoo.getContents();
        	order(list);
        	// Publishing under name and name+".qry" lets later tags read this filter as a query.
        	pageContext.getRequest().setAttribute(name, list);
			pageContext.getRequest().setAttribute(name + ".qry", getQueryTag());
			
			htmlComment(pageContext.getOut(), "BIAS content query " + name + " returned " + list.size());
        }
        catch (Exception ex)
        { super.error(ex, false); }
		return EVAL_BODY_INCLUDE;
    }

	/**
	 * 
	 * @param list WebContentList
	 * @see bias.jsp.tagext.ContentQueryTag
	 * @see bias.jsp.tagext.TagParamsTag
	 */
	protected void order(WebContentList list)
	{
		// Unknown values leave the order unchanged. These names carry no leading underscore,
		// unlike the ones in ContentQueryTag.
		if (orderby == null)
		{ return; }
		if (orderby.equals(BYDATE))
		{
			list.sortByDate(ascending);
			return;
		}
		if (orderby.equals(BYSIZE))
		{
			list.sortBySize(ascending);
			return;
		}

	}

}
