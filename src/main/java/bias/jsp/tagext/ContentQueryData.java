/*
 * Holds one query's outcome for later tags on the same request: the application, the tag
 * parameters, the current page of results, and the paging numbers copied from the ContentQueryTag
 * when this object is built. Later changes to the tag do not show here. copy makes a shallow clone
 * that carries another result, which is how a filter tag exposes its own list.
 */
package bias.jsp.tagext;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContentList;
import bias.jsp.ParameterNotFoundException;
import bias.jsp.queries.BIASContManQuery;
import bias.jsp.queries.BIASQuery;

import java.util.Date;

public class ContentQueryData implements Cloneable
{
	public ContentQueryData(Application app, TagParamsFacade tagParams, WebContentList contentResult, BIASQuery queryObject, ContentQueryTag tag, int totalResultSize) throws Exception
	{
		this.app = app;
        result = contentResult;
		props = tagParams;
        isopen = tag.isOpen();
        pageSize = tag.getPagesize();
		sizetotal = totalResultSize;
		// size counts the items on this page and sizetotal those before paging, e.g. 250 found
		// with page 3 of 100 gives 50 and 250.
		size = contentResult.size();
		page = tag.getPage();
		biasQuery = queryObject;
		// Without a query object, the topic stays null.
		if (biasQuery != null)
		{ topic = biasQuery.getStream(); }
	}

	private Application app;
	private WebContentList result;
	private ContentTopic topic;
	private TagParamsFacade props;
	private BIASQuery biasQuery;
	private boolean isopen;
	private int pageSize;
	private int sizetotal;
	private int size;
	private int page;

	public Application getApp()
	{ return app; }
	
	/**
	 * A date range exists only for content management queries; every other query gives null here
	 * and in getTodate.
	 */
	public Date getFromdate()
	{
		if (biasQuery instanceof BIASContManQuery)
		{
			BIASContManQuery qry = (BIASContManQuery)biasQuery;
			return qry.getFromdate();
		}
		return null;
	}
	
	public Date getTodate()
	{
		if (biasQuery instanceof BIASContManQuery)
		{
			BIASContManQuery qry = (BIASContManQuery)biasQuery;
			return qry.getTodate();
		}
		return null;
	}
	
	public WebContentList getResult()
	{ return result; }
	
	public ContentTopic getStreamObject()
	{ return topic; }

	public boolean isOpen()
	{ return isopen; }

	public int getPagesize()
	{ return pageSize; }

	public int size()
	{ return size; }

	public int sizetotal()
	{ return sizetotal; }

	public int getPage()
	{ return page; }

	public TagParamsFacade getParams()
	{ return props; }

	/**
	 * Only the list changes; size and sizetotal keep their earlier values.
	 */
	protected void setResult(WebContentList resultList)
	{ result = resultList; }

	/**
	 * A copy holding another result, such as a filter's, so that this query keeps its own.
	 */
	protected ContentQueryData copy(WebContentList resultList) throws CloneNotSupportedException
	{
		ContentQueryData data = (ContentQueryData)clone();
		data.result = resultList;
		data.size = data.sizetotal = resultList.size();
		return data;
	}

	public int assertInt(String param) throws ParameterNotFoundException
	{
		return props.assertInt(param);
	}
}
