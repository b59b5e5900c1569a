/*
 * Lists every application configuration property as one content item, under the fixed stream
 * "application".
 */
package bias.jsp.queries;

import bias.app.ApplicationConfiguration;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.util.Iterator;

/**
 * Queries application properties
 */
public class BIASApplicationQuery extends BIASQuery
{

    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName("application");
        result.setDescription("application properties");
        return result;
    }

    @Override
    public WebContentList query() throws Exception
    {
        WebContentList result = new WebContentList();
        ApplicationConfiguration config = tag.getApp().getConfiguration();

        // Each item gets the property name as its name and the property value as its description,
        // in the order the configuration's name set yields them.
        Iterator names = config.propertyNames().iterator();

        while(names.hasNext())
        {
            WebContent wc = new WebContent();
            String name = names.next().toString();
            wc.setName(name);
            wc.setDescription(config.getProperty(name));
            result.add(wc);
        }

        return result;
    }

}
