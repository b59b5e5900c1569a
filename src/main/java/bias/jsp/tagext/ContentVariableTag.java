package bias.jsp.tagext;

import bias.app.Application;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;
import bias.jsp.queries.BIASQuery;

import jakarta.servlet.jsp.JspTagException;

/**
 * @jsp.tag tag-class="bias.jsp.tagext.ContentVariableTag"
 *	name="variable" body-content="JSP" 
 **/
public class ContentVariableTag extends BIASTagSupport implements ContentResult {

/**
 * @jsp.attribute
 *	required="true"
 *	rtexprvalue="false"
 */

	private String name;
	public String getName() {return name;}
	public void setName(String value) {name = value;}


/**
 * @jsp.attribute
 *  name="streamname"
 *  description="nome del contentstream da utilizzare per ripescare la notizia"
 *	required="true"
 *	rtexprvalue="true"
 */

	private String source;
	public void setStreamname(String value) {source = value;}



/**
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="true"
 * when using another tag which returns a content: next, exturl, pageurl, content, contentvariable...
 *	use property to get specific data from the result of that tag
 */
	private String property = "_description";
	public String getProperty() {return property;}
	public void setProperty(String value) {property = value;}

/**
 * @jsp.attribute
 *	required="false" 
 *	rtexprvalue="true"
 * value shown when no content is found
 */

	private String def = "";
	private WebContentList entry;
	private ContentTopic contStream;

	public String getDefault() {return def;}
	public void setDefault(String value) {def = value;}

	public int doStartTag()	throws JspTagException {

		String result =null;

		try {
			Application app = getApp();
			// Reports a missing application together with the attribute values, to identify the
			// tag.
			if (app == null) ThrowException.applicationNotSpecifiedInTag("streamname: "+source+" name: "+name+" property: "+property);

			// topic in which "name" is searched
			contStream = ((app.getServices().getContentManagementService()).getTopic(source));

			// contents matching "name" in that topic
			entry = ((app.getServices().getContentManagementService()).search(contStream.getId(), name));

			// With no match, the default text goes through the text filter found for this tag.
			if (entry.size() == 0) {
				result = ContentProperties.filter(def, TextFilterTag.find(this));
			} else {
				// Only the first match is used.
				result = ContentProperties.getProperty(entry.getContent(0), property, this, this, getDefault());
			}

			// When id is set, the output is also stored in page scope under that id.
			if (getId() != null)
				pageContext.setAttribute(getId(), result);

			pageContext.getOut().print(result);
		} catch (Exception ex) {
			super.error(ex,false);	// non forza l'uscita
		}
		// The body is evaluated even after an error.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * This tag does not loop: next is always null, hasNext false and currentIndex -1.
	 */
	public WebContent next() throws Exception {
		return null;
	}

	public int currentIndex() throws Exception {
		return -1;
	}

	/**
	 * Builds a one-item page around the entry found by doStartTag. It depends on entry and
	 * contStream having been set there.
	 */
	public ContentQueryData getQueryTag() throws Exception {
		TagParamsTag	tptag	= new TagParamsTag();
					tptag.setApplication(this.getApp().getName());

		TagParamsFacade	facade	= new TagParamsFacade(tptag);

		ContentQueryTag	tag	= new ContentQueryTag();
				tag.setApplication(this.getApp().getName());
				tag.isOpen	= true;
				tag.pageSize	= 1;
				tag.page	= 1;
		return new ContentQueryData(this.getApp(),facade,entry,new MockQuery(),tag,1);
	}

	public boolean hasNext(){
		return false;
	}
	
	/**
	 * Returns the topic and list from the last doStartTag instead of running a query.
	 */
	class MockQuery extends BIASQuery {

		public ContentTopic getStream() {
			return contStream;
		}

		public WebContentList query() {
			return entry;
		}
	}
}
