/*
 * Renders a form field on a JSP page, either a plain text input or, when type is "editor", a
 * rich-text editor in an iframe whose cleaned HTML is copied into a hidden field. Both forms take
 * their starting text from getDisplayValue. That is the literal value attribute when no query is
 * set; otherwise it is the chosen property of the first item in a query result published on the
 * request. The tag also answers the ContentResult calls so nested tags can find it, but it never
 * reports a current item.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

/**
 * All output is written in doStartTag, before the body runs, so every attribute must be set
 * through its setter before that call.
 */
public class InputTag extends BIASTagSupport implements ContentResult {

  private String name = null;
  public String getName() {
    return name;
  }
  public void setName(final String value) {
    name = value;
  }

  private String value = null;
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Any value other than the exact, case-sensitive "editor" selects the plain input, including
   * this default "edit".
   */
  private String type = "edit";
  public String getType() {
    return type;
  }
  public void setType(String value) { type = value; }

  /**
   * Names the query whose result supplies the shown text; while it is null the value attribute is
   * used instead.
   */
  private String query = null;
  public String getQuery() {
    return query;
  }
  public void setQuery(String value) {
    query = value;
  }

  /**
   * The property read from the first query item; it is passed to ContentProperties.getProperty
   * with "" as the fallback.
   */
  private String property = null;
  public String getProperty() {
    return property;
  }
  public void setProperty(String value) {
    property = value;
  }

  /**
   * Markup is printed before the body. Any failure, including one in the query lookup, goes to
   * error, and the body is still included.
   */
  public int doStartTag() throws JspTagException {
    try {
      pageContext.getOut().print(getData());
    } catch (Exception e) { error(e); }
    return EVAL_BODY_INCLUDE;
  }

  /**
   * Public so a caller can get the markup without printing it; the renderer is chosen by type
   * alone.
   */
  public String getData() throws Exception {
    if (type.equals("editor")) return getDataForEditor();
    else return getDataForEdit();
  }

  private String getDataForEdit() throws Exception {
    // Builds one input element in which only the value is HTML-escaped, so a value of a<b appears
    // as a&lt;b inside the attribute.
    StringBuffer result = new StringBuffer();

    result.append("<input name=\"");
    result.append(name);
    result.append("\" value=\"");
    result.append(escapeHtml(getDisplayValue()));
    result.append("\" />");

    return result.toString();
  }

  /**
   * Replaces the five characters that are special in HTML text and quoted attributes with entities
   * and copies all others; null stays null. Example: Tom's "x" & y becomes Tom&#39;s &quot;x&quot;
   * &amp; y.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Makes the text fit inside a double-quoted JavaScript literal. Each backslash is doubled, each
   * less-than sign becomes the escape \x3c, which the browser reads back as the same character,
   * and double quotes, CR and LF become spaces. Example: a"b followed by a newline becomes a b
   * followed by a space.
   */
  private String filterForJavascript(final String value) {
    // backslashes kept as they are and '<' written as \x3c, so the text cannot end the script
    return value.replace("\\","\\\\").replace("<","\\x3c").replace('"',' ').replace('\n',' ').replace('\r',' ');
  }

  /**
   * Emits three parts in order: the checkForPaste cleaning script, a table holding the editing
   * iframe and two hidden inputs, and a start-up script that fills the iframe and starts polling.
   * The iframe is named name plus Frame and the result field is named name. The scripts reach both
   * through document.all and bare globals, so the name attribute must be usable as a script
   * identifier.
   */
  private String getDataForEditor() throws Exception {
    StringBuffer result = new StringBuffer();

    // checkForPaste reads the iframe body's HTML; if it has not changed since the last call, it
    // returns the hidden field's current value. Otherwise it walks the HTML tag by tag. A tags are
    // rebuilt with only HREF, and tags in scaries are dropped, open or closed. Open msgay tags
    // with attributes lose them, and closing msgay tags are kept, minus a trailing element holding
    // only &nbsp;. Other tags, and bare ones such as <P>, pass through unchanged. Example: <P
    // class=x>Hi</P> becomes <P>Hi</P>.
    String noHTML = "<script>\n"
                  + "                          var scaries = new Array();\n"
                  + "                          scaries[0] = \"st1\";\n"
                  + "                          scaries[1] = \"o:\";\n"
                  + "                          scaries[2] = \"?xml\";\n"
                  + "                          scaries[3] = \"SPAN\";\n"
                  + "                          scaries[4] = \"v:\";\n"
                  + "                          scaries[5] = \"FONT\";\n"
                  + "\n"
                  + "                          var msgay = new Array();\n"
                  + "                          msgay[0] = \"P\";\n"
                  + "                          msgay[1] = \"TABLE\";\n"
                  + "                          msgay[2] = \"TR\";\n"
                  + "                          msgay[3] = \"TD\";\n"
                  + "                          msgay[4] = \"B\";\n"
                  + "                          msgay[5] = \"I\";\n"
                  + "                          msgay[6] = \"H1\";\n"
                  + "                          msgay[7] = \"H2\";\n"
                  + "                          msgay[8] = \"H3\";\n"
                  + "                          msgay[9] = \"H4\";\n"
                  + "                          msgay[10] = \"H5\";\n"
                  + "                          msgay[11] = \"UL\";\n"
                  + "                          msgay[12] = \"LI\";\n"
                  + "                          msgay[13] = \"DIV\";\n"
                  + "\n"
                  + "                          var needAHand = new Array();\n"
                  + "                          var needAValue = new Array();\n"
                  + "                          needAHand[0] = \"A\";\n"
                  + "                          needAValue[0] = \"HREF\";\n"
                  + "\n"
                  + "                          var lastKnownHTML = \"\";\n"
                  + "                          function checkForPaste(editor) {\n"
                  + "                            //if(document.all.toggleBut.alt == \"Toggle Mode (to WYSIWYG)\") {\n"
                  + "                            //  return;\n"
                  + "                            //}\n"
                  + "                            iHTML = eval(editor).document.body.innerHTML;\n"
                  + "                            if (iHTML == lastKnownHTML) {\n"
                  + "                              return document.all."+name+".value;\n"
                  + "                            }\n"
                  + "                            lastKnownHTML = iHTML;\n"
                  + "                            var index = iHTML.indexOf(\"<\");\n"
                  + "                            if (index == -1) {\n"
                  + "                              return iHTML;\n"
                  + "                            }\n"
                  + "                            var cleanHTML = iHTML.substring(0, index);\n"
                  + "                            iHTML = iHTML.substring(index);\n"
                  + "\n"
                  + "                            while (index != -1) {\n"
                  + "                              var fixed = false;\n"
                  + "                              var taglength = iHTML.indexOf(\">\") + 1;\n"
                  + "\n"
                  + "                              for (i = 0; i < needAHand.length && fixed == false; i++) {\n"
                  + "                                var tagIndex = iHTML.indexOf(\"<\" + needAHand[i] + \" \");\n"
                  + "                                if (tagIndex == 0) {  //needAHand open tag\n"
                  + "                                  var buggeredHTML = iHTML.substring(0, taglength);\n"
                  + "                                  var attribValue = buggeredHTML.substring(buggeredHTML.toUpperCase().indexOf(needAValue[i]));\n"
                  + "                                  attribValue = attribValue.substring(attribValue.indexOf(\"\\\"\")+1);\n"
                  + "                                  attribValue = \"\\\"\" + attribValue.substring(0, attribValue.indexOf(\"\\\"\")+1);\n"
                  + "                                  cleanHTML += \"<\" + needAHand[i] + \" \" + needAValue[i] + \"=\" + attribValue + \">\";\n"
                  + "                                  iHTML = iHTML.substring(taglength);\n"
                  + "                                  fixed = true;\n"
                  + "                                  break;\n"
                  + "                                }\n"
                  + "                              }\n"
                  + "\n"
                  + "                              for (i = 0; i < scaries.length && fixed == false; i++) {\n"
                  + "                                if (iHTML.indexOf(\"<\" + scaries[i]) == 0 || iHTML.indexOf(\"</\" + scaries[i]) == 0) {\n"
                  + "                                  iHTML = iHTML.substring(taglength);  //just piss it off\n"
                  + "                                  fixed = true;\n"
                  + "                                  break;\n"
                  + "                                }\n"
                  + "                              }\n"
                  + "\n"
                  + "                              for (i = 0; i < msgay.length && fixed == false; i++) {\n"
                  + "                                if (iHTML.indexOf(\"</\" + msgay[i]) == 0) {     //msgay close tag\n"
                  + "                                  cleanHTML += \"</\" + msgay[i] + \">\";\n"
                  + "                                  var uselessText = \"<\" + msgay[i] + \">&nbsp;</\" + msgay[i] + \">\";\n"
                  + "                                  if (cleanHTML.indexOf(uselessText) == cleanHTML.length - uselessText.length) //is it at the end\n"
                  + "                                    cleanHTML = cleanHTML.substring(0, cleanHTML.length - uselessText.length); //piss it off\n"
                  + "                                  iHTML = iHTML.substring(taglength);\n"
                  + "                                  fixed = true; //just leave it\n"
                  + "                                  break;\n"
                  + "                                } else if (iHTML.indexOf(\"<\" + msgay[i] + \" \") == 0) {  //msgay open tag\n"
                  + "                                  cleanHTML += \"<\" + msgay[i] + \">\";\n"
                  + "                                  iHTML = iHTML.substring(taglength);\n"
                  + "                                  fixed = true; \n"
                  + "                                  break;\n"
                  + "                                }\n"
                  + "                              }\n"
                  + "\n"
                  + "                              if (!fixed && iHTML.indexOf(\"<\") == 0) {\n"
                  + "                                index = iHTML.indexOf(\"<\");\n"
                  + "                                cleanHTML += \"<\" + iHTML.substring(0, index);\n"
                  + "                                iHTML = iHTML.substring(index+1);\n"
                  + "                                index = iHTML.indexOf(\"<\");\n"
                  + "                              } else {\n"
                  + "                                index = iHTML.indexOf(\"<\");\n"
                  + "                                cleanHTML += iHTML.substring(0, index);\n"
                  + "                                iHTML = iHTML.substring(index);\n"
                  + "                                index = iHTML.indexOf(\"<\");\n"
                  + "                              }\n"
                  + "                            }\n"
                  + "                            return cleanHTML + iHTML;\n"
                  + "                          }\n"
                  + " </script>";

    // The cleaning script is written first so that checkForPaste already exists when yellout,
    // started by the last script, first calls it.
    result.append(noHTML);

    result.append("<table>\n");
    result.append("  <tr>\n");
    result.append("    <td>\n");
    result.append("       <iframe name=\"" + name + "Frame\" id=\""+name+"Frame\" style=\"width: 415px; height:205px;\"> </iframe>\n");
    result.append("       <input type=\"hidden\" name=\"__data\" value=\"\">\n");
    // Receives the cleaned editor HTML, and this is the field submitted under the tag's name.
    result.append("       <input type=\"hidden\" name=\"" + name + "\">\n");
    result.append("    </td>\n");
    result.append("  </tr>\n");
    result.append("</table>\n");
    result.append("<script language=\"JavaScript\">\n");
    // yellout copies the cleaned iframe HTML into the hidden field and re-arms itself every 100
    // ms, so the field follows the user's edits.
    result.append("         function yellout() {\n");
    result.append("             document.all." + name + ".value = checkForPaste('" + name + "Frame');\n");
    result.append("             setTimeout(\"yellout()\", 100);\n");
    result.append("         }\n");
    result.append("         var viewMode = 1;\n");
    result.append("         function Init() {\n");
    // Turning designMode on makes the iframe's document editable.
    result.append("             " + name + "Frame.document.designMode = \"On\";\n");
    // iHTML is assigned without var, so it is a global that the setTimeout string, evaluated in
    // global scope, can read. The zero timeout defers filling the body until the current script
    // has finished.
    result.append("             iHTML = \"" + filterForJavascript(getDisplayValue()) + "\";\n");
    result.append("             setTimeout(\"" + name + "Frame.document.body.innerHTML = iHTML;\", 0);\n");
    // Polling is queued after the fill, so its first pass already compares against the initial
    // content.
    result.append("             setTimeout(\"yellout()\", 100);\n");
    result.append("          }\n");
    result.append("          Init();\n");
    result.append("</script>\n");

    return result.toString();
  }

  /**
   * Without a query, returns the value attribute, or "" when that is null. With a query, returns
   * the configured property of the first result item, or "" for an empty result; later items are
   * ignored.
   */
  private String getDisplayValue() throws Exception {
    if (query==null) return value == null ? "" : value;
    WebContentList result = getNotices();
    if (result.size()==0) return "";
    return getPropertyValue(result.getContent(0));
  }

  /**
   * Returns an empty list rather than null when no query is set, nothing is published under the
   * key, or the published data holds no result, so callers can always call size.
   */
  protected WebContentList getNotices() throws Exception {
    if (query==null) return new WebContentList();

    WebContentList result = null;

    // The contentquery tag publishes its result under query + ".qry".
    ContentQueryData data = (ContentQueryData) pageContext.getRequest().getAttribute(query + ".qry");
    if (data!=null) result = data.getResult();
    if (result==null) result = new WebContentList();

    return result;
  }

  /**
   * This tag exposes no current item: next returns null, currentIndex -1 and hasNext false, so a
   * nested tag asking this parent for an item gets none.
   */
  public WebContent next() throws Exception {
    return null;
  }

  public int currentIndex() throws Exception {
    return -1;
  }

  /**
   * Looks the query up through ContentQueryTag, unlike getNotices, which reads the request
   * attribute directly.
   */
  public ContentQueryData getQueryTag() throws Exception {
    return ContentQueryTag.getQueryTag(pageContext,getQuery());
  }

  public boolean hasNext() {
    return false;
  }

  /**
   * Reads the property attribute from content, passing this tag as both context arguments, with ""
   * as the fallback.
   */
  public String getPropertyValue(WebContent content) throws Exception {
    return ContentProperties.getProperty(content,property,this,this, "");
  }
}
