/*
 * Filters or combines the results of other query tags on the same page. query looks up the tag
 * named by _streamname, keeps its data in tagData, then dispatches on _querytype (default
 * "bystream"). Heading, date, key and text searches narrow that tag's result, while intersect,
 * inverse intersect and union pair it with a second tag named by _query. The private search
 * methods read tagData, so they work only after query or getStream has set it.
 */
package bias.jsp.queries;

import bias.app.contman.ContentKey;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ParameterNotFoundException;
import bias.jsp.ThrowException;
import bias.jsp.tagext.ContentProperties;
import bias.jsp.tagext.ContentQueryData;
import bias.jsp.tagext.ContentQueryTag;
import bias.jsp.tagext.TagParamsFacade;
import bias.jsp.widgets.textfilters.BIASTextFilter;

import com.caldelin.bias.admin.ContentChooser;
import com.caldelin.bias.admin.ContentChooserFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class BIASQueryFilter extends BIASQuery
{
	private ContentQueryData tagData;
	
	public BIASQueryFilter()
	{
	}
	
	/**
	 * Also stores the looked-up tag data in tagData, which the text searches rely on when they
	 * call this method for the stream id.
	 */
	public ContentTopic getStream() throws Exception
	{
		String query = tag.assertString("_streamname");
		tagData = ContentQueryTag.getQueryTag(pageContext, query);
		
		if (tagData == null)
			ThrowException.queryNotFound(query);
		
		return tagData.getStreamObject();
	}
	
	public WebContentList query() throws Exception
	{
		String query = tag.assertString("_streamname");
		tagData = ContentQueryTag.getQueryTag(pageContext, query);
		
		if (tagData == null)
			ThrowException.queryNotFound(query);
		
		WebContentList list = null;
		// Type names are matched exactly and case-sensitively; an unknown one is reported through
		// queryTypeNotSupported.
		String type = tag.getParameter("_querytype", "bystream");
		
		if (type.equals("bystream"))
			list = searchByStream(tag);
		else if (type.equals("bykey_and"))
			list = searchByKeyAND(tag);
		else if (type.equals("bykey_or"))
			list = searchByKeyOR(tag);
		else if (type.equals("bytext_and"))
			list = searchByTextAND(tag);
		else if (type.equals("bytext_or"))
			list = searchByTextOR(tag);
		else if (type.equals("bydate"))
			list = searchByDate(tag);
		else if (type.equals("byheading"))	
			list = searchByHeading(tag);  	
		else if (type.equals("byintersect"))
			list = intersect(tagData.getResult(), getOtherQuery(tag).getResult(), tag.getParameter("_compareby", "_id"));
		else if (type.equals("byinv_intersect"))
			list = complementIntersect(tagData.getResult(), getOtherQuery(tag).getResult());
		else if (type.equals("byunion"))
			list = join(tagData.getResult(), getOtherQuery(tag).getResult());
		else
			queryTypeNotSupported(type);
		
		return list;
	}

	public WebContentList intersect(WebContentList temp, WebContentList list)
	{
		return intersect(temp, list, "_id");
	}

	/**
	 * Keeps each item of temp, in temp's order, whose compareon property equals that of some item
	 * in list, ignoring case; the break adds a temp item at most once. A pair whose property
	 * lookup or comparison throws is skipped. Example: temp ids 1,2,3 and list ids 3,1 give 1,3.
	 */
	public WebContentList intersect(WebContentList temp, WebContentList list, String compareon)
	{
		WebContentList result = new WebContentList();
		debug(temp.size() + " " + list.size());
		
		for (int i = 0 ; i < temp.size() ; i++)
			for (int j = 0 ; j < list.size() ; j++)
			{
				try
				{
					String prop1 = ContentProperties.getProperty(list.getContent(j), compareon, (BIASTextFilter) null, null, null);
					String prop2 = ContentProperties.getProperty(temp.getContent(i), compareon, (BIASTextFilter) null, null, null);
					
					if (prop1.equalsIgnoreCase(prop2))
					{
						result.add(temp.getContent(i));
						break;
					}
				}
				catch (Exception e)
				{
				}
			}
		
		return result;
	}

	/**
	 * Returns the items of list1 not shared with list2, followed by the items of list2 not shared
	 * with list1. Example: list1 ids 1,2,3 and list2 ids 2,4 give 1,3,4.
	 */
	public WebContentList complementIntersect(WebContentList list1, WebContentList list2) throws Exception
	{
		WebContentList inter = intersect(list1, list2);
		WebContentList inter1 = removeList(list1, inter);
		WebContentList inter2 = removeList(list2, inter);
		inter1.add(inter2);
		
		return inter1;
	}	

	/**
	 * Returns a copy of list1 with the unmatched items of list2 added to it; list1 is left as it is.
	 */
	public WebContentList join(WebContentList list1, WebContentList list2) throws Exception
	{
		// Items of list2 already in list1 are dropped first, so each shared item appears once,
		// taken from list1. Example: ids 1,2 and 2,3 give 1,2,3.
		list2 = removeList(list2, intersect(list1, list2));
		// Removing an empty subset just copies list1, so appending list2 does not change the
		// caller's list.
		list1 = removeList(list1, new WebContentList());
		list1.add(list2);
		return list1;
	}

	private WebContentList searchByStream(TagParamsFacade tag) throws Exception
	{
		return tagData.getResult();
	}

	private WebContentList searchByHeading(TagParamsFacade tag) throws Exception  
	{
		WebContentList list = tagData.getResult();
		WebContentList temp = new WebContentList();
		
		for (int i = 0 ; i < list.size() ; i++)
		{
			WebContent content = list.getContent(i);
			// The comparison is exact and case-sensitive, and _heading is read for each item, so
			// an empty result never checks that the parameter exists.
			if (content.getHeading().equals(tag.assertString("_heading")))
				temp.add(content);				
		}
		return temp;
	}	

	/**
	 * A missing _query parameter fails in assertString; a name that matches no tag on the page
	 * goes to queryNotFound.
	 */
	private ContentQueryData getOtherQuery(TagParamsFacade tag) throws Exception  
	{
		ContentQueryData srctag = ContentQueryTag.getQueryTag(pageContext, tag.assertString("_query"));
		
		if (srctag == null)
			ThrowException.queryNotFound(tag.assertString("_query"));
		
		return srctag;
	}	

	/**
	 * Builds a copy of list, then removes every item whose id appears in subset, keeping the rest
	 * in order.
	 */
	private WebContentList removeList(WebContentList list, WebContentList subset)
	{
		WebContentList result = new WebContentList();
		
		for (int j = 0 ; j < list.size() ; j++)
			result.add(list.getContent(j));

		for (int j = 0 ; j < result.size() ; j++)
			for (int i = 0 ; i < subset.size() ; i++)
			{
				if (result.getContent(j).getId() == subset.getContent(i).getId())
				{
					result.remove(j);
					// The removal shifts the next item into slot j, so stepping back keeps it from
					// being skipped.
					j--;
					break;
				}
			}
		
		return result;
	}

	private WebContentList searchByDate(TagParamsFacade tag) throws Exception
	{
		WebContentList list = tagData.getResult();
		Date from = null, to = null;
		int format = 0;
		String strFormat = null;
		
		// With no _format, assertString throws, the outer catch leaves format at 0 and both bounds
		// are read as millisecond longs. A _format that assertInt rejects with
		// ParameterNotFoundException is used as a SimpleDateFormat pattern (format 2); other
		// failures there leave format at 0.
		try
		{
			strFormat = tag.assertString("_format");
			
			try
			{
				format = tag.assertInt("_format");
			}
			catch (ParameterNotFoundException ex1)
			{
				format = 2;
			}
		}
		catch (Exception ex)
		{
		}
		
		if (format == 0) // longs
		{
			from = new Date(tag.assertLong("_fromdate"));
			to = new Date(tag.assertLong("_todate"));
		}
		else if (format == 1) // yyyy-MM-dd HH:mm
		{			
			// Format 1 goes through the base parseDate, so both bounds use the "year-month-day
			// hour:minute" layout.
			from = parseDate("_fromdate", tag.assertString("_fromdate"));
			to = parseDate("_todate", tag.assertString("_todate"));
		}
		else
			if (format == 2) // a SimpleDateFormat format, a la yyyy-MM-dd etc..
			{
				SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
				
				from = sdf.parse(tag.assertString("_fromdate"));
				to = sdf.parse(tag.assertString("_todate"));
			}
		
		return list.get(from, to);
	}

	/**
	 * Splits _query on whitespace into a set of words, so repeated words count once. It runs the
	 * content-management text search over the stream with "or", then keeps only hits that are also
	 * in this tag's result, matched on _id, in search order.
	 */
	private WebContentList searchByTextOR(TagParamsFacade tag) throws Exception
	{
		WebContentList list = tagData.getResult();
		Set<String> key = new HashSet<String>();
		StringTokenizer st = new StringTokenizer(tag.assertString("_query"));
		
		while (st.hasMoreTokens())
		{
			key.add(st.nextToken());
		}
		
		// getStream also reloads tagData from _streamname before the id is read.
		WebContentList temp = tag.getApp().getServices().getContentManagementService().search(getStream().getId(), key, "or");
		return intersect(temp, list);
	}

	/**
	 * Same steps as the OR text search, but the service is asked for items matching all words.
	 */
	private WebContentList searchByTextAND(TagParamsFacade tag) throws Exception
	{
		WebContentList list = tagData.getResult();
		Set<String> key = new HashSet<String>();
		StringTokenizer st = new StringTokenizer(tag.assertString("_query"));
		
		while (st.hasMoreTokens())
		{
			key.add(st.nextToken());
		}
		
		WebContentList temp = tag.getApp().getServices().getContentManagementService().search(getStream().getId(), key, "and");
		return intersect(temp, list);
	}

	/**
	 * Each key_ parameter gets its own chooser over the whole result with that single filter, and
	 * its matches are appended to the result, so nothing removes an item matched by more than one
	 * key.
	 */
	private WebContentList searchByKeyOR(TagParamsFacade tag) throws Exception
	{
		WebContentList list = tagData.getResult();
		ContentKey searchKey = new ContentKey();
		searchKey.addParts(tag.getParameterMap("key_", true));
		
		Iterator<String> iter = searchKey.keySet().iterator();
		WebContentList result = new WebContentList();
		
		while (iter.hasNext())
		{
			ContentChooser partChooser = new ContentChooser();
			partChooser.getContents().add(list);
			
			ContentChooserFilter filt = new ContentChooserFilter();
			filt.name = iter.next();
			filt.value = searchKey.getPart(filt.name);
			partChooser.addFilter(filt);
			result.add(partChooser.getContents());
		}
		
		return result;
	}

	/**
	 * All key filters go onto a single chooser over the tag's result, unlike the OR search, which
	 * uses one chooser per key.
	 */
	private WebContentList searchByKeyAND(TagParamsFacade tag) throws Exception
	{
		ContentKey searchKey = new ContentKey();
		searchKey.addParts(tag.getParameterMap("key_", true));

		ContentChooser cchoo = new ContentChooser();
		cchoo.getContents().add(tagData.getResult());

		Iterator<String> iter = searchKey.keySet().iterator();
		
		while (iter.hasNext())
		{
			ContentChooserFilter filt = new ContentChooserFilter();
			filt.name = iter.next();
			filt.value = searchKey.getPart(filt.name);
			cchoo.addFilter(filt);
		}
		
		return cchoo.getContents();
	}

}
