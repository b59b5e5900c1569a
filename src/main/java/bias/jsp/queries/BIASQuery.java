/*
 * Base for the page-level queries that turn a data source into a WebContentList for a query tag. A
 * caller runs init first, which stores the page, tag parameters, application, user and stream name
 * and then calls the afterInit hook. Only then may query or getStream run, since subclasses read
 * these fields. The base also parses "year-month-day [hour:minute]" date parameters, reports
 * errors under the tag's name, and converts users into content items.
 */
package bias.jsp.queries;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;
import bias.jsp.tagext.TagParamsFacade;
import bias.security.User;
import bias.security.UserList;

import jakarta.servlet.jsp.PageContext;

import java.util.Date;
import java.util.GregorianCalendar;

public abstract class BIASQuery
{
	protected TagParamsFacade tag;
	protected Application app;
	protected String stream;
	protected User user;
	protected int limit;
	
	protected PageContext pageContext;
	
	public void init(PageContext pageContext, TagParamsFacade tag, Application app, User user, String stream, int limit) throws Exception
	{
		this.pageContext = pageContext;
		this.tag = tag;
		this.app = app;
		this.stream = stream;
		this.tag = tag;
		this.user = user;
		
		// Called after every field is assigned, so an override can already read the page, tag,
		// user and stream.
		afterInit();
	}
	
	protected void afterInit() throws Exception
	{
	}
	
	public abstract WebContentList query() throws Exception;
	
	public abstract ContentTopic getStream() throws Exception;
	
	/**
	 * Splits the text at its first space into a date part and an optional time part, then splits
	 * the date at its two hyphens and the time at its colon. Any parse failure, such as a missing
	 * hyphen or a non-numeric part, is reported through ThrowException with the query name,
	 * parameter name and raw text.
	 */
	protected Date parseDate(String paramName, String fromDate) throws Exception
	{
		try
		{
			int split = fromDate.indexOf(' ');
			String dateportion = null, timeportion = null;
			
			// A space at index 0 or 1 is not taken as a separator, so the whole text is read as
			// the date part.
			if (split > 1)
			{
				dateportion = fromDate.substring(0, split);
				timeportion = fromDate.substring(split + 1);
			}
			else
				dateportion = fromDate;
			
			int split1 = dateportion.indexOf('-');
			int split2 = dateportion.indexOf('-', split1 + 1);
			int year = Integer.parseInt(dateportion.substring(0, split1));
			int month = Integer.parseInt(dateportion.substring(split1 + 1,
					split2));
			int day = Integer.parseInt(dateportion.substring(split2 + 1));
			int hour = 0, minute = 0;
			
			if (timeportion != null)
			{
				split1 = timeportion.indexOf(':');
				hour = Integer.parseInt(timeportion.substring(0, split1));
				minute = Integer.parseInt(timeportion.substring(split1 + 1));
			}
			
			// GregorianCalendar counts months from zero, so month 3 in the text is passed as 2.
			// Seconds are always zero, and the default time zone applies.
			GregorianCalendar gc = new GregorianCalendar(year, month - 1, day,
					hour, minute, 0);
			
			return gc.getTime();
		}
		catch (Exception ex)
		{
			ThrowException.dateParameterIncorrectFormat(getQueryName(), paramName, fromDate);
		}
		
		return null;
	}
	
	protected void queryTypeNotSupported(String name) throws Exception
	{
		ThrowException.queryTypeNotSupported(getQueryName(), name);
	}
	
	protected String getQueryName()
	{
		return tag.getName();
	}
	
	protected void debug(Object value)
	{
	}
	
	protected void debug(double value)
	{
	}

	/**
	 * Keeps the order of users.
	 */
	public static WebContentList usersToContent(UserList users) throws Exception
	{
		WebContentList result = new WebContentList();
		
		for (int i = 0 ; i < users.size() ; i++)
		{
			User user = users.get(i);
			result.add(userToContent(user));
		}
		
		return result;
	}
	
	public static WebContent userToContent(User user)
	{
		// Each user becomes one item: id and name are copied, the name doubles as description, and
		// the profile entries become key parts so key filters can match profile values.
		WebContent result = new WebContent();
		
		result.setId(user.getId());
		result.setName(user.getName());
		result.setDescription(user.getName());
		result.getKey().addParts(user.getProfile());
		
		return result;
	}	
}
