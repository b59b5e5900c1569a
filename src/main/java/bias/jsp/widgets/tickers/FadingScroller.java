/*
 * Renders the items as a script that shows one item at a time in a fixed-size box. It starts on
 * page load and cycles through the items, and where getElementById exists each new item fades from
 * white to black. The Java side escapes each item into a JavaScript string array and fills in the
 * size and delay; the rest is fixed script text.
 */
package bias.jsp.widgets.tickers;

/**
 * A ticker that fades the content over as it changes.
 */

public class FadingScroller extends BIASTicker {

	private static String jsString(String value) {
		if (value==null) { return null; }
		StringBuilder sb=new StringBuilder(value.length()+16);
		for(int i=0; i<value.length(); i++) {
			char c=value.charAt(i);
			switch(c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '/': sb.append("\\/"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void doPrint() throws Exception {
		// With no items nothing is written, so the script never indexes an empty array.
		if (size()==0) { return; }
		println("<script language=\"JavaScript1.2\">");
		print("var delay=");
		println(String.valueOf(getDelay()));
		println("var fcontent=new Array()");
		for(int i=0; i<size(); i++) {
			print("fcontent[");
			print(String.valueOf(i));
			print("]=\"");
			print(jsString(getContent(i)));
			println("\"");
		}
		print("var fwidth=");
		println(String.valueOf(getWidth()));
		print("var fheight=");
		println(String.valueOf(getHeight()));
		println("var ie4=document.all&&!document.getElementById");
		println("var ns4=document.layers");
		println("var DOM2=document.getElementById");
		println("var faderdelay=0");
		println("var index=0");
		println("if (DOM2)");
		// Where getElementById exists, the fade adds two seconds to each cycle, so the next change
		// waits delay plus 2000 ms.
		println("faderdelay=2000");
		println("function changecontent(){");
		println("if (index>=fcontent.length)");
		println("index=0");
		println("if (DOM2){");
		println("document.getElementById(\"fscroller\").style.color=\"rgb(255,255,255)\"");
		println("document.getElementById(\"fscroller\").innerHTML=fcontent[index]");
		println("colorfade()");
		println("}");
		println("else if (ie4)");
		println("document.all.fscroller.innerHTML=fcontent[index]");
		println("else if (ns4){");
		println("document.fscrollerns.document.fscrollerns_sub.document.write(fcontent[index])");
		println("document.fscrollerns.document.fscrollerns_sub.document.close()");
		println("}");
		println("index++");
		println("setTimeout(\"changecontent()\",delay+faderdelay)");
		println("}");
		println("frame=20;");
		println("hex=255");
		println("function colorfade() {\t         \t");
		// Twenty steps of 12 take the grey from 255 to 15 at 20 ms each; the else branch then sets
		// black and resets frame and hex for the next item.
		println("if(frame>0) {\t");
		println("hex-=12; // increase color value");
		println("document.getElementById(\"fscroller\").style.color=\"rgb(\"+hex+\",\"+hex+\",\"+hex+\")\";");
		println("frame--;");
		println("setTimeout(\"colorfade()\",20);");
		println("}");
		println("else{");
		println("document.getElementById(\"fscroller\").style.color=\"rgb(0,0,0)\";");
		println("frame=20;");
		println("hex=255");
		println("}   ");
		println("}");
		println("if (ie4||DOM2)");
		println("document.write('<div id=\"fscroller\" style=\"border:0px solid black;width:'+fwidth+';height:'+fheight+';padding:2px\"></div>')");
		println("window.onload=changecontent");
		println("</script>");
		println("<ilayer id=\"fscrollerns\" width=&{fwidth}; height=&{fheight};><layer id=\"fscrollerns_sub\" width=&{fwidth}; height=&{fheight}; left=0 top=0></layer></ilayer>");
	}
}
