/*
 * Writes the result as an RSS 2 channel instead of HTML. doPrint opens an RSS writer on the
 * widget's output, builds a channel from the topic and the application, and turns each content
 * item into an RSS item through convert. The channel and the writer are closed in finally blocks,
 * so both get closed even when a step throws.
 */
package bias.jsp.widgets.tickers;

import bias.app.BIAS;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.jsp.tagext.ContentProperties;
import bias.jsp.widgets.textfilters.BIASTextFilter;

import com.vaultagemedia.io.rss.Channel;
import com.vaultagemedia.io.rss.Enclosure;
import com.vaultagemedia.io.rss.Item;
import com.vaultagemedia.io.rss.RSS2Writer;

/**
 * A class that writes the simple RSS output form utilizing an RSS writer.
 */
public class RSSWriter extends BIASTicker {

	@Override
	public void doPrint() throws Exception {
		String BIAS_RSS_CHANNELINDEXPAGE=BIAS.getConfiguration().getBiasResourceUrl()+"rssindex.jsp";
		String BIAS_RSS_CHANNELPAGE=BIAS.getConfiguration().getBiasResourceUrl()+"rss.jsp";
		// All endpoint URLs hang off the configured resource base; the item page is the fallback
		// target for item links.
		String BIAS_RSS_ITEMPAGE=BIAS.getConfiguration().getBiasResourceUrl()+"contentitem.jsp";
		String linkProperty="_url"; // the key part RSSQuery stores a feed item's link in
		boolean writeNormalOrCDATA=true;
		RSS2Writer writer=new RSS2Writer();
		writer.open(super.getWriter());
		try {
			ContentTopic topic=this.getTopic();
			String appname=super.getApplication().getName();
			Channel ch=new Channel();
			ch.title=topic.getDescription();
			ch.description=super.getApplication().getDescription()+": "+this.getTopic().getDescription();
			ch.link=BIAS_RSS_CHANNELINDEXPAGE+"?ap="+appname;
			writer.openChannel(ch);
			try {
				for(int i=0; i<this.size(); i++) {
					// A failure while converting or writing one item is discarded, so that item is
					// left out and the loop goes on.
					try {
						Item rssItem=new Item();
						this.convert(BIAS_RSS_ITEMPAGE, appname, topic, this.getContentItem(i), rssItem, linkProperty);
						ch.writeItem(rssItem, writeNormalOrCDATA);
					} catch (Exception ex) {
					}
				}
			} finally {
				ch.close();
			}
		} finally {
			writer.close();
		}
	}

	/**
	 * Builds the fallback link from its four values as given, e.g.
	 * endPoint?_application=app&_streamid=7&_id=42.
	 */
	private String makeLink(String endPoint, String appname, int topicid, int itemid) {
        StringBuffer sb=new StringBuffer();
        sb.append(endPoint);
        sb.append('?');
        sb.append("_application");
        sb.append('=');
        sb.append(appname);
        sb.append('&');
        sb.append("_streamid");
        sb.append('=');
        sb.append(topicid);
        sb.append('&');
        sb.append("_id");
        sb.append('=');
        sb.append(itemid);
		return sb.toString();
	}

	private void convert(String BIAS_RSS_ITEMPAGE, String application, ContentTopic topic, WebContent content, Item rssResult, String linkProperty) throws Exception {
		rssResult.author=content.getOwner();
		rssResult.title=content.getHeading();
		rssResult.guid=Integer.toString(content.getId());
		// The link comes from the key part named by linkProperty; when that gives null, makeLink
		// supplies the item page link.
		if (linkProperty!=null) { // allow for link to no be registered on the content
			rssResult.link=content.getKey().getPart(linkProperty);
		}
		if (rssResult.link==null) {
			rssResult.link=makeLink(BIAS_RSS_ITEMPAGE,application,topic.getId(),content.getId());
		}
		rssResult.pubDate=content.getDate().getTime();
		rssResult.description=content.getDescription();
		// Only items with a positive size get an enclosure. Its URL is the application's protocol
		// and URL plus the item's _contentref property, and if building it throws, the item is
		// written without an enclosure.
		if (content.getSize()>0) {
			try {
				Enclosure enc=new Enclosure();
				enc.length=content.getSize();
				enc.type=content.getType();
				String encurl=null;
				if (encurl==null) {
					encurl=getApplication().getProtocol()+"://"+getApplication().getUrl()+ContentProperties.getProperty(content,"_contentref",(BIASTextFilter)null,this,null);
				}
				enc.url=encurl;
				rssResult.setEnclosure(enc);
			} catch (Exception ex) {

			}
		}
	}
}
