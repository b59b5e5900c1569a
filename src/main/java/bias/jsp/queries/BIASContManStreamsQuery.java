/*
 * Describes content streams, not their items. With no "_querytype" it lists every topic;
 * "bystream" returns the one named stream; "bykeylist" returns the names and values of that
 * stream's profile keys. Each topic is turned into a content item whose key parts carry the
 * profile key names and a "_textsearch" flag.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;
import bias.jsp.tagext.TagParamsFacade;

import java.util.Iterator;

/**
 * Lists the available content streams and the names of their keys.
 */
public class BIASContManStreamsQuery extends BIASQuery
{

    /**
     * With no stream given, the name "streams" marks that no stream was chosen; the per-stream
     * searches check for it.
     */
    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName(stream == null ? "streams" : stream);
        return result;
    }

    @Override
    public WebContentList query() throws Exception
    {
        WebContentList result = new WebContentList();
        String type = null;
        // The default is an empty string, so any type name other than the two below falls through
        // to listing all topics.
        type = tag.getParameter("_querytype", "");

        if(type.equals("bystream"))
            return searchByStream(tag, this.getStream());
        else
            if(type.equals("bykeylist"))
                return listOfKeys(tag, this.getStream());
            else
            {
                ContentTopicList streams = tag.getApp().getServices().getContentManagementService().getTopics();

                for(int i=0; i<streams.size(); i++)
                    result.add(contentTopicToWebContent(streams.getTopic(i)));

                return result;
            }
    }

    /**
     * Reads the named topic fresh from the service and returns it as a one-item list; a missing
     * stream name, or a stream literally named "streams", is rejected.
     */
    private WebContentList searchByStream(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        if(stream.getName().equals("streams"))
            ThrowException.streamNotSpecified();

        ContentTopic ct = tag.getApp().getServices().getContentManagementService().getTopic(stream.getName());

        WebContentList result = new WebContentList();
        result.add(contentTopicToWebContent(ct));
        return result;
    }

    /**
     * Gives one item for each key in the stream's profile, with the key name as the item's name
     * and that key's profile value as its description.
     */
    private WebContentList listOfKeys(TagParamsFacade tag, ContentTopic stream) throws Exception
    {
        if(stream.getName().equals("streams"))
            ThrowException.streamNotSpecified();

        ContentTopic ct = tag.getApp().getServices().getContentManagementService().getTopic(stream.getName());

        WebContentList result = new WebContentList();

        Iterator<String> iter = ct.getProfile().keySet().iterator();

        while(iter.hasNext())
        {
            WebContent cont = new WebContent();
            cont.setName(iter.next());
            cont.setDescription(ct.getProfile().getPart(cont.getName()));

            result.add(cont);
        }

        return result;
    }

    /**
     * Copies the topic's id, name, resource name, description and type into a new content item.
     */
    private WebContent contentTopicToWebContent(ContentTopic ct) throws Exception
    {
        WebContent wc = new WebContent();
        wc.setId(ct.getId());
        wc.setName(ct.getName());
        wc.setResourcename(ct.getResourcename());
        wc.setDescription(ct.getDescription());
        wc.setType(ct.getType());

        // Only the profile key names are carried over, each with an empty value.
        Iterator<String> it = ct.getProfile().keySet().iterator();

        while(it.hasNext())
        {
            String name = it.next().toString();
            wc.getKey().addPart(name, "");
        }
        // Added after the profile keys, so a profile key of the same name gets this value.
        wc.getKey().addPart("_textsearch", ct.getTextSearchable());
        return wc;
    }
}
