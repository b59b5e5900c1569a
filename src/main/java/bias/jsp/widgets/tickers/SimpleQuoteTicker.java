/*
 * Writes every item into its own div with only the first visible, plus a script that every delay
 * ms hides the previously shown div and shows the next, wrapping after the last. All script names
 * and div ids carry the prefix from getRandomName, so the divs are tkinfo0, tkinfo1 and so on.
 */
package bias.jsp.widgets.tickers;

/**
 * A very simple ticker that does not scroll but simply replace one information (quote)
 * with the next in line.
 *
 */
public class SimpleQuoteTicker extends BIASTicker {
	private String getRandomName() {
		return "tk";
	}

	@Override
	public void doPrint() throws Exception {
		if (size()==0) {
            return;
        }

		String name=getRandomName();
		println("<script language=\"JavaScript\">");
		println("<!--");
		println("  start"+name+"Ticker();");
		// total holds the last index, not the count: four items give 3, and tick wraps tickid to 0
		// after showing index 3.
		println("  var "+name+"total = "+(this.size()-1)+";");
		println("  var "+name+"tickid = 0;");
		println("  var "+name+"firsttime = true;");
		println("  function start"+name+"Ticker() {");
		println("    setTimeout(\"tick()\","+this.getDelay()+");");
		println("  }");
		println("  function tick() {");
		// Nothing is hidden on the first tick; after that, tick hides tickid minus one, or total
		// when tickid is 0.
		println("    if(!"+name+"firsttime) {");
		println("      if ("+name+"tickid == 0) {");
		println("        lasttick = "+name+"total;");
		println("      } else {");
		println("        lasttick = "+name+"tickid - 1;");
		println("      }");
		println("      eval(\"document.all."+name+"info\" + lasttick).style.visibility = \"hidden\";");
		println("    }");
		println("    "+name+"firsttime = false;");
		println("    eval(\"document.all."+name+"info\" + "+name+"tickid).style.visibility = \"visible\";");
		println("    if ("+name+"tickid == "+name+"total) {");
		println("      "+name+"tickid = 0;");
		println("    } else {");
		println("      "+name+"tickid++;");
		println("    }");
		println("    start"+name+"Ticker();");
		println("  }");
		println("// -->");
		println("</script>");
		print("<div id=\""+name+"info0\" style=\"visibility:visible; ");
		if (this.getStyle()!=null) {
            this.print(this.getStyle());
        }
		print("\">");
		print(getContent(0));
		println("</div>");
		for(int i=1; i<size(); i++) {
			print("<div id=\""+name+"info"+i+"\" style=\"visibility:hidden; ");
			if (this.getStyle()!=null) {
                this.print(this.getStyle());
            }
			print("\">");
			print(getContent(i));
			println("</div>");
		}
	}
}
