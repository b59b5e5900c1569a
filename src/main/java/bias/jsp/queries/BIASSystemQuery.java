/*
 * Lists the BIAS configuration properties as content items under a fixed "system" topic.
 */
package bias.jsp.queries;

import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.util.Iterator;

public class BIASSystemQuery extends BIASQuery
{
	public BIASSystemQuery() 
	{
	}

	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName("system");
		result.setDescription("bias system properties");
		return result;
	}

	public WebContentList query() throws Exception
	{
		WebContentList result = new WebContentList();
		WebContent wc;
		String name;
		// Names come from BIAS.getConfiguration(), but each value is read through the static
		// BIASConfiguration.getProperty. Each item carries the name and, as its description, the
		// value; no id or key is set.
		Iterator<Object> en = BIAS.getConfiguration().propertyNames().iterator();
		
		while (en.hasNext())
		{
			wc = new WebContent();
			name = en.next().toString();
			wc.setName(name);
			wc.setDescription(BIASConfiguration.getProperty(name));
			result.add(wc);
		}
		
		return result;
	}
}
