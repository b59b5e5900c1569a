/*
 * Builds a list of "_size" blank content items, so a page can loop a set number of times; a size
 * of zero or less gives an empty list.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

/**
 * Returns a list with the required number of empty objects.
 */
public class BIASNullQuery extends BIASQuery
{



    @Override
    public ContentTopic getStream() throws Exception
    {
        return new ContentTopic();
    }

    @Override
    public WebContentList query() throws Exception
    {
        WebContentList result = new WebContentList();
        // "_size" is required and must be an integer.
        int mysize = tag.assertInt("_size");

        for(int i=0;i<mysize;i++)
            result.add(new WebContent());

        return result;
    }

}
