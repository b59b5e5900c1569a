/*
 * Places the body of a content query loop over a background image. Each result item's body is
 * wrapped in an absolutely positioned DIV, and a script run on page load moves each DIV to the
 * image's page offset plus the item's x_pos and y_pos key parts. doStartTag writes the image and
 * helper functions and opens the first DIV. doAfterBody closes one DIV and opens the next, and
 * doEndTag closes the last and writes the placement script. All script names carry the instance's
 * MAPID, so several maps can share a page.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import jakarta.servlet.jsp.JspTagException;

import java.io.Writer;
import java.util.Iterator;

public class MapTag extends BIASBodyTagSupport implements ContentResult {
  private static final String X_POS = "x_pos";
  private static final String Y_POS = "y_pos";

  private static final String ALIGN_LEFT = "left";
  private static final String ALIGN_MIDDLE = "middle";

  private static final String VALIGN_TOP = "top";
  private static final String VALIGN_MIDDLE = "middle";

  /**
   * Shared by all instances and raised only inside the synchronized block in the constructor, so
   * each instance gets a distinct MAPID starting at 1.
   */
  private static int MAPS = 0;
  // this map's number, taken once, so that its header and footer name the same script variables
  private final int MAPID;

  // ********************************************* tag attrib

  private String query;
  public void setQuery(String value) { query = value; }

  private String bgimage;
  public void setBgimage(String value) { bgimage = value; }

  private String name;
  public void setName(String value) { name = value; }

  /**
   * The defaults right and bottom apply no adjustment, which leaves the DIV's top-left corner on
   * the point; any unrecognised value behaves the same way.
   */
  private String align = "right";
  public void setAlign(String value) { align = value; }

  private String valign = "bottom";
  public void setValign(String value) { valign = value; }

  // ********************************************* variables

  private int currentIndex;
  public int currentIndex() throws Exception { return currentIndex; }
  protected WebContent currentNotice = null;
  private WebContentList list;

  public WebContent next() {
    return currentNotice;
  }

  public boolean hasNext() {
    return currentNotice != null;
  }

  /**
   * Fetches the query result once and caches it, so the footer walks the same list the body did; a
   * failed lookup yields an empty list.
   */
  public WebContentList getNotices() throws Exception {
    if (list == null) {
      try {
        list = getQueryTag().getResult();
      } catch (Exception ex) {
        list = new WebContentList();
      }
    }
    return list;
  }

  protected void error(Exception ex) {
    super.error(ex,true,true);
  }

  // ********************************************* constructor and methods

  public MapTag() {
    synchronized (MapTag.class) { MAPID = ++MAPS; }
  }

  private Iterator<WebContent> notices = null;
  private Writer out;

  public int doStartTag() throws JspTagException {
    try {
	setOutputWriter(pageContext.getOut());
	// Clearing the cache makes a reused tag instance run its lookup again.
	list = null;
	currentIndex = 0;
	currentNotice = null;
      
	// The header and image are written even for an empty result; doEndTag then still writes a
	// footer with no positioning steps.
	writeHeaderInfo();
      
	notices = getNotices().iterator();
	if (!notices.hasNext()) {
	  return SKIP_BODY;
	}

	// currentIndex is raised before startPoint, so the first DIV gets suffix 1 and matches the i+1
	// used in the footer. Example: name map gives div_map1, div_map2.
	currentIndex++;
	currentNotice = notices.next();
      
	// process the contained info
	startPoint();
      
	return EVAL_BODY_INCLUDE;
    } catch (Exception ex) {
      error(ex,true,false);
      return SKIP_BODY;
    }
  }

  public int doAfterBody() throws JspTagException {
    try {
      if (!notices.hasNext()) {
        return SKIP_BODY;
	}

	// The previous item's DIV is closed before the next opens, so the DIVs never nest.
	endPoint();

      currentIndex++;
      currentNotice = notices.next();
    
      // process the contained info
      startPoint();
    
      return EVAL_BODY_AGAIN;
    } catch (Exception ex) {
      error(ex);
      return SKIP_BODY;
    }
  }

  /**
   * Closes the last DIV only if one was opened, then writes the footer; errors are reported and
   * the page continues.
   */
  public int doEndTag() throws JspTagException {
    try {
      // an empty result opened no point
      if (currentIndex > 0) endPoint();

	writeFooterInfo();
    } catch (Exception ex) { error(ex,true,false); }
    
    return EVAL_PAGE;
  }

  public ContentQueryData getQueryTag() throws Exception {
    return ContentQueryTag.getQueryTag(pageContext,query);
  }

  public void setOutputWriter(Writer writer) {
    out = writer;
  }

  // ************************************** javascript and markup code

  private void writeHeaderInfo() throws Exception {
    String script =   "<script language=\"javascript\">\n"+
            	"  var reference"+MAPID+";\n" +
            	"  var mapLeft"+MAPID+";\n" +
				"  var mapTop"+MAPID+";\n" +
				"\n" +
				"  function getRealLeft"+MAPID+"(imgElem) {\n" +
				"    xPos = eval(imgElem).offsetLeft;\n" +
				"    tempEl = eval(imgElem).offsetParent;\n" +
				"    while (tempEl != null) {\n" +
				"      xPos += tempEl.offsetLeft;\n" +
				"      tempEl = tempEl.offsetParent;\n" +
				"    }\n" +
				"\n" +
				"    return xPos;\n" +
				"  }\n" +
				"\n" +
				"  function getRealTop"+MAPID+"(imgElem) {\n" +
				"    yPos = eval(imgElem).offsetTop;\n" +
				"    tempEl = eval(imgElem).offsetParent;\n" +
				"    while (tempEl != null) {\n" +
				"      yPos += tempEl.offsetTop;\n" +
				"      tempEl = tempEl.offsetParent;\n" +
				"    }\n" +
				"\n" +
				"    return yPos;\n" +
				"  }\n" +
				"</script>\n" +
            	"<img src=\""+bgimage+"\" name=\""+name+"\" id=\""+name+"\">\n\n";
    out.write(script);
  }

  private void writeFooterInfo() throws Exception {
    String script =   "<script language=\"javascript\">\n" +
                	"  function init() {\n"+
                	"    var NS4 = (document.layers) ? true : false;\n" +
                	"    for (i = 0; i < document.images.length; i++) {" +
                	"      if (\"" + name + "\" == document.images[i].name)\n" +
                	"        reference"+MAPID+" =  document.images[i];\n" +
                	"    }\n" +
                	"    mapLeft"+MAPID+" = (NS4) ? reference"+MAPID+".x : getRealLeft"+MAPID+"(reference"+MAPID+");\n" +
                	"    mapTop"+MAPID+" = (NS4) ? reference"+MAPID+".y : getRealTop"+MAPID+"(reference"+MAPID+");\n" +
                	"\n";

    // Positions are parsed as integers from each item's key, so a missing or non-numeric x_pos or
    // y_pos stops the footer with an exception. Example: mapLeft 100 and x_pos 30 give myLeft 130.
    WebContentList contents = getNotices();
    for (int i=0; i<contents.size(); i++) {
      int[] xy = {
	  Integer.parseInt( contents.getContent(i).getKey().getPart(X_POS)),
	  Integer.parseInt( contents.getContent(i).getKey().getPart(Y_POS))};

      script  += "<!-- Stops working for NS4 here !!-->\n" +
                 "    myLeft = mapLeft"+MAPID+" + " + xy[0] + ";\n" +
                 "    myTop = mapTop"+MAPID+" + " + xy[1] + ";\n";

      // Comparisons ignore case. Left shifts the DIV by its full width and middle by half of it.
      // Top lifts it by its full height plus 4 pixels and middle by half its height plus 4.
      // Example: myLeft 130 with align left and a 50-pixel-wide DIV becomes 80.
      if (align.equalsIgnoreCase(ALIGN_LEFT))
	      script += "  myLeft = myLeft - div_" + name + (i+1) + ".offsetWidth;";
      else if (align.equalsIgnoreCase(ALIGN_MIDDLE))
	      script += "  myLeft = myLeft - (div_" + name + (i+1) + ".offsetWidth/2);";

      if (valign.equalsIgnoreCase(VALIGN_TOP))
	      script += "  myTop = myTop - div_" + name + (i+1) + ".offsetHeight - 4;";
      else if (valign.equalsIgnoreCase(VALIGN_MIDDLE))
	      script += "  myTop = myTop - (div_" + name + (i+1) + ".offsetHeight/2) - 4;";

      script += "    div_" + name + (i+1) + ".style.left = myLeft;\n" +
                "    div_" + name + (i+1) + ".style.top = myTop;\n";

    }

    script   +=    "  }\n" +
                "  window.onload=init;\n" +
                "</script>\n";

    out.write(script);
  }

  /**
   * Each DIV starts at 0,0 with absolute positioning until init moves it after the page loads.
   */
  private void startPoint() throws Exception {
    String script = "<DIV id=\"div_" + name + currentIndex +
                      "\" STYLE=\"position: absolute; left :0; top:0;\" >";
    out.write(script);
  }

  private void endPoint() throws Exception {
    out.write("</DIV>");
  }
}
