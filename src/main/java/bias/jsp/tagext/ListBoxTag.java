/*
 * Writes an HTML select list whose options come from a named content query's result. It preselects
 * the option whose value matches the query's _selectedvalue parameter. Each item's label and value
 * are read through two configurable properties, and an optional first option with an empty value
 * stands for no selection.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

public class ListBoxTag extends BIASTagSupport implements ContentResult {
  /**
   * By default items are labelled by _description and valued by _heading; the setters ignore null,
   * so these defaults survive an absent attribute.
   */
  private String prop = "_description";
  private String valueproperty = "_heading";
  private String query;
  private int size = 0;
  private String name;
  private String noselection=null;
  private String onchange;
  private String onclick;

  private String classname;

  public ListBoxTag() { }

  public String getQuery() { return query; }
  public void setQuery(String value) { query = value; }

  public void setSize(int value) { size = value; }

  public String getName() { return name; }
  public void setName(String value){ name = value; }

  public String getProperty() { return prop; }
  public void setProperty(String value) { if (value!=null) prop = value; }

  public String getValueproperty() { return valueproperty; }
  public void setValueproperty(String value) { if (value!=null) valueproperty = value; }

  public void setNoselection(String value) { noselection = value;}
  public String getNoselection() { return noselection; }

  public String getOnchange() { return onchange; }
  public void setOnchange(String val) { onchange = val; }

  public String getOnclick() { return onclick; }
  public void setOnclick(String val) { onclick = val; }

  public void setClass(String value) { classname = value; }

  public int doStartTag() throws JspTagException {
    try {
      ContentQueryData queryTag = ContentQueryTag.getQueryTag(pageContext,getQuery());
      WebContentList menu = queryTag.getResult();
      String selectedvalue = null;
      // A missing parameter set, or any error while reading it, leaves selectedvalue null, so no
      // option is preselected.
      try { selectedvalue = queryTag.getParams().getParameter("_selectedvalue"); } catch (Exception e) {}
      pageContext.getOut().print("<select name=\"" + name + "\"");
      // size is written only when positive, so the default 0 yields a drop-down list.
      if (size>0) pageContext.getOut().print(" size=\"" + size + "\"");
      if (id!=null) pageContext.getOut().print(" id=\"" + id + "\"");
      if (onchange!=null) pageContext.getOut().print(" onchange=\"" + onchange + "\"");
      if (onclick!=null) pageContext.getOut().print(" onclick=\"" + onclick + "\"");
      pageContext.getOut().println(">");
      if (noselection != null) {
        // The no-selection option has "" as its value, so it is preselected exactly when
        // _selectedvalue is the empty string.
        printOption(noselection,"", selectedvalue);
      }
      for (int i=0;i<menu.size();i++) {
        WebContent item = menu.getContent(i);
        printOption(item,queryTag,selectedvalue);
      }
      pageContext.getOut().println("</select>");
    } catch (Exception ex) {
      // Failures go to error with false; whatever was already printed stays in the page.
      super.error(ex,false);
    }

    return EVAL_BODY_INCLUDE;
  }

  private void printOption(WebContent item, ContentQueryData queryTag, String sel) throws Exception {
    String myname = ContentProperties.getProperty(item,prop,this,this, null);
    String myvalue = ContentProperties.getProperty(item,valueproperty,this,this, null);

    // Label, value and selected value are all escaped before the comparison, so a stored value a&b
    // still matches a selected value a&b.
    printOption(escapeHtml(myname),escapeHtml(myvalue),escapeHtml(sel));
  }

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

  private void printOption(String myname, String myvalue, String sel) throws Exception{

      StringBuffer sb = new StringBuffer();
      sb.append("<option value=\"");
      sb.append(myvalue);
      sb.append("\"");
      try {
         // The match ignores case, so ABC is selected by abc. A null value throws here and is
         // caught, which leaves the option unselected.
         if (myvalue.equalsIgnoreCase(sel)) {
            sb.append(" selected");
          }
      } catch (NullPointerException npe) {
        // ignore: myvalue may be null
      }
      sb.append(">");
      sb.append(myname);
      sb.append("</option>");

    pageContext.getOut().println(sb.toString());
  }
  /**
   * @see bias.jsp.tagext.ContentResult#next()
   */
  public WebContent next() throws Exception {
    // No current item is ever reported, so nested tags that ask this tag for one receive null.
    return null;
  }

  /**
   * @see bias.jsp.tagext.ContentResult#currentIndex()
   */
  public int currentIndex() throws Exception {
    return -1;
  }

  /**
   * @see bias.jsp.tagext.ContentResult#getQueryTag()
   */
  public ContentQueryData getQueryTag() throws Exception {
    return ContentQueryTag.getQueryTag(pageContext,getQuery());
  }

  /**
   * @see bias.jsp.tagext.ContentResult#hasNext()
   */
  public boolean hasNext() {
    return false;
  }

}
