/*
 * Reads an RSS 2 feed from the address in the tag's _query parameter and converts its items into a
 * WebContent list. Without _streamname, every channel's items are merged in feed order and the
 * first channel becomes the topic. With _streamname, only that channel is used. The topic field is
 * filled by search and returned by getStream, so getStream has a value only after a query has run.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import com.vaultagemedia.io.rss.Channel;
import com.vaultagemedia.io.rss.Item;
import com.vaultagemedia.io.rss.RSS2Reader;

import java.net.URL;
import java.util.Date;
import java.util.Iterator;

public class RSSQuery extends BIASQuery {

	/**
	 * Stays null until search has seen at least one channel.
	 */
	private ContentTopic topic;
	
	@Override
	public WebContentList query() throws Exception {
		String rssAddress = tag.assertString("_query");
		String contentStream = tag.getParameter("_streamname");
		
		return search(rssAddress, contentStream);
	}

	@Override
	public ContentTopic getStream() throws Exception {
		return topic;
	}
	
	public WebContentList search(String rssAddress, String contentStream) throws Exception {
		WebContentList result = new WebContentList();
		
		RSS2Reader reader = new RSS2Reader();
		reader.openUrl(new URL(rssAddress));
		
		if (contentStream == null) {
			Iterator<Channel> it = reader.getChannels();
			
			int count = 0;
			while (it.hasNext()) {
				Channel ch = it.next();
				
				addChannel(result, ch);
				// Only the first channel describes the topic, even when several channels are
				// merged.
				if (count == 0)
					topic = convertTopic(ch);
				
				count++;
			}
		} else {
			Channel ch = reader.getChannel(contentStream);
			topic = convertTopic(ch);
			addChannel(result, ch);
		}
		
		return result;
	}
	
	private ContentTopic convertTopic(Channel ch) {
		ContentTopic result = new ContentTopic();
		result.setName(ch.title);
		result.setDescription(ch.description);
		
		return result;
	}
	
	private void addChannel(WebContentList result, Channel ch) {
		for (int i = 0; i < ch.size(); i++) {
			result.add(parseEntry(ch.getItem(i)));
		}
	}
	
	
	private WebContent parseEntry(Item item) {
		WebContent result = new WebContent();
		
		result.setName(item.title);
		result.setDescription(item.description);
		// pubDate is passed to the Date constructor as milliseconds since the epoch.
		result.setDate(new Date(item.pubDate));
		result.setOwner(item.author);
		
		result.getKey().addPart("_url", item.link);
		
		return result;
	}
	
}
