/*
 * Writes all items, each with its name in bold above its configured property, into a clipped box
 * of the configured size. Up and down links follow the box: hovering scrolls the content one pixel
 * per timer tick, and leaving stops it. Pages with document.all or getElementById get nested divs
 * written by script, while document.layers pages get an ilayer and layer pair holding the same
 * markup.
 */
package bias.jsp.widgets.tickers;

/**
 * A content ticker with two links for scrolling one up and one down.
 */

public class UpDownScroller extends BIASTicker {
	
	@Override
	public void doPrint() throws Exception {
		if (size()==0) { return; }
		println("<script language=\"JavaScript1.2\">");
		println("  iens6=document.all||document.getElementById");
		println("  ns4=document.layers");
		println("  var speed=1");
		println("  if (iens6){");
		// The opening div tags are written here and closed by a later script, so the item markup
		// in between lands inside the divs only where iens6 is true.
		println("    document.write('<div id=\"container\" style=\"position:relative;width:"+getWidth()+";height:"+getHeight()+";border:0px solid black;overflow:hidden\">')");
		println("    document.write('<div id=\"content\" style=\"position:absolute;width:"+getWidth()+";left:0;top:0\">')");
		println("  }");
		println("</script>");
		print("<ilayer name=\"nscontainer\" width=\"");
		print(getWidth());
		print("\" height=\"");
		print(getHeight());
		print("\" clip=\"0,0,");
		print(getWidth());
		print(",");
		print(getHeight());
		println("\">");
		print("<layer name=\"nscontent\" width=\"");
		print(getWidth());
		print("\" height=\"");
		print(getHeight());
		println("\" visibility=hidden>");
		for(int i=0; i<size(); i++) {
			print("<b>");
			// The bold name comes straight from the item, while the body goes through the property
			// lookup.
			print(data.getContent(i).getName());
			println("</b><br/>");
			print(getContent(i));
			println("&nbsp;&nbsp;&nbsp;<br/><br/>");
		}
		println("</layer>");
		println("</ilayer>");
		println("<script language=\"JavaScript1.2\">");
		println("if (iens6)");
		println("document.write('</div></div>')");
		println("</script>");
		print("<table width=\"");
		print(String.valueOf(getWidth()));
		println("\" cellpadding=\"0\" cellspacing=\"0\">");
		println("<td align=\"right\" class=\""+this.getStyleClassPrefix()+"p\">"); 
		println("<a class=\"updownlink\" href=\"#\" onMouseover=\"moveup()\" onMouseout=\"clearTimeout(moveupvar)\">up</a>");
		println("<a class=\"updownlink\" href=\"#\" onMouseover=\"movedown()\" onMouseout=\"clearTimeout(movedownvar)\">down</a>");
		println("</td>");
		println("</table>");
		println("<script language=\"JavaScript1.2\">");
		println("if (iens6){");
		println("var crossobj=document.getElementById? document.getElementById(\"content\") : document.all.content");
		println("var contentheight=crossobj.offsetHeight");
		println("}");
		println("else if (ns4){");
		println("var crossobj=document.nscontainer.document.nscontent");
		println("var contentheight=crossobj.clip.height");
		println("}");
		println("function movedown(){");
		// Scrolling down stops once top drops below 100 px minus the content height, e.g. -400 for
		// content 500 px tall; scrolling up stops once top passes 0.
		println("if (iens6&&parseInt(crossobj.style.top)>=(contentheight*(-1)+100))");
		println("crossobj.style.top=parseInt(crossobj.style.top)-speed");
		println("else if (ns4&&crossobj.top>=(contentheight*(-1)+100))");
		println("crossobj.top-=speed");
		println("movedownvar=setTimeout(\"movedown()\",1)");
		println("}");
		println("function moveup(){");
		println("if (iens6&&parseInt(crossobj.style.top)<=0)");
		println("crossobj.style.top=parseInt(crossobj.style.top)+speed");
		println("else if (ns4&&crossobj.top<=0)");
		println("crossobj.top+=speed");
		println("moveupvar=setTimeout(\"moveup()\",1)");
		println("}");
		// Runs on load to measure the content height again after layout, and on layer pages to
		// show the hidden content layer.
		println("function getcontent_height(){");
		println("if (iens6)");
		println("contentheight=crossobj.offsetHeight");
		println("else if (ns4)");
		println("document.nscontainer.document.nscontent.visibility=\"show\"");
		println("}");
		println("window.onload=getcontent_height");
		println("</script>");
	}
}
