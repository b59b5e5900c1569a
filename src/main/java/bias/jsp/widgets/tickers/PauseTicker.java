/*
 * Renders the items as a vertical scroller of two stacked boxes that take turns. One box slides up
 * five pixels every 50 ms while the other rests; once a box is fully out of view it is refilled
 * with the next message and parked below the visible area. The Java side writes the escaped
 * message array and puts width, height and delay into the script. move1 and move2 drive
 * document.layers pages, and move3 and move4 drive document.all or getElementById pages;
 * startscroll picks one pair on load.
 */
package bias.jsp.widgets.tickers;

/**
 * A ticker that writes content in a vertical scroller
 * with a pause between the slide out and the slide
 * in of the corresponding message.
 */

public class PauseTicker extends BIASTicker {
	/**
	 * Same escaping as the fading scroller, so each message fits inside a double-quoted literal
	 * without ending the script block.
	 */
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
		// Writes nothing for an empty result, since the script reads messages[0] unconditionally.
		if (size()==0) { return; }
		println("<script language=\"JavaScript1.2\">");
		print("var scrollerwidth=");
		println(String.valueOf(getWidth()));
		print("var scrollerheight=");
		println(String.valueOf(getHeight()));
		println("var messages=new Array()");
		for(int i=0; i<size(); i++) {
			print("messages[");
			print(String.valueOf(i));
			print("]=\"");
			print(jsString(getContent(i)));
			println("\"");
		}
		println("var ie=document.all&&navigator.userAgent.indexOf(\"Opera\")==-1");
		println("var dom=document.getElementById&&navigator.userAgent.indexOf(\"Opera\")==-1");
		// The first two messages are written straight into the boxes, so the shared index i starts
		// at the third; with two or fewer messages it starts at 0. With three messages, 0 and 1
		// show first, then 2, 0, 1.
		println("if (messages.length>2)");
		println("i=2");
		println("else");
		println("i=0");
		println("function move1(whichlayer){");
		println("tlayer=eval(whichlayer)");
		// A box within five pixels of the top snaps to 0 and holds; after delay ms it resumes
		// climbing and the other box starts moving.
		println("if (tlayer.top>0&&tlayer.top<=5){");
		println("tlayer.top=0");
		print("setTimeout(\"move1(tlayer)\",");
		print(String.valueOf(getDelay()));
		println(")");
		print("setTimeout(\"move2(document.main.document.second)\",");
		print(String.valueOf(getDelay()));
		println(")");
		println("return");
		println("}");
		// The box climbs until it is a full height above the top, then is parked at scrollerheight
		// and rewritten with messages[i], and i wraps to 0 after the last message.
		println("if (tlayer.top>=tlayer.document.height*-1){");
		println("tlayer.top-=5");
		println("setTimeout(\"move1(tlayer)\",50)");
		println("}");
		println("else{");
		println("tlayer.top=scrollerheight");
		println("tlayer.document.write(messages[i])");
		println("tlayer.document.close()");
		println("if (i==messages.length-1)");
		println("i=0");
		println("else");
		println("i++");
		println("}");
		println("}");
		println("function move2(whichlayer){");
		println("tlayer2=eval(whichlayer)");
		println("if (tlayer2.top>0&&tlayer2.top<=5){");
		println("tlayer2.top=0");
		// This step waits a fixed 3000 ms, while the handoff to the first layer uses the
		// configured delay.
		println("setTimeout(\"move2(tlayer2)\",3000)");
		print("setTimeout(\"move1(document.main.document.first)\",");
		print(String.valueOf(getDelay()));
		println(")");
		println("return");
		println("}");
		println("if (tlayer2.top>=tlayer2.document.height*-1){");
		println("tlayer2.top-=5");
		println("setTimeout(\"move2(tlayer2)\",50)");
		println("}");
		println("else{");
		println("tlayer2.top=scrollerheight");
		println("tlayer2.document.write(messages[i])");
		println("tlayer2.document.close()");
		println("if (i==messages.length-1)");
		println("i=0");
		println("else");
		println("i++");
		println("}");
		println("}");
		println("function move3(whichdiv){");
		println("tdiv=eval(whichdiv)");
		// style.top holds a string, so parseInt turns the position back into a number before each
		// comparison and each decrement.
		println("if (parseInt(tdiv.style.top)>0&&parseInt(tdiv.style.top)<=5){");
		println("tdiv.style.top=0");
		print("setTimeout(\"move3(tdiv)\",");
		print(String.valueOf(getDelay()));
		println(")");
		print("setTimeout(\"move4(second2_obj)\",");
		print(String.valueOf(getDelay()));
		println(")");
		println("return");
		println("}");
		println("if (parseInt(tdiv.style.top)>=tdiv.offsetHeight*-1){");
		println("tdiv.style.top=parseInt(tdiv.style.top)-5");
		println("setTimeout(\"move3(tdiv)\",50)");
		println("}");
		println("else{");
		println("tdiv.style.top=scrollerheight");
		println("tdiv.innerHTML=messages[i]");
		println("if (i==messages.length-1)");
		println("i=0");
		println("else");
		println("i++");
		println("}");
		println("}");
		println("function move4(whichdiv){");
		println("tdiv2=eval(whichdiv)");
		println("if (parseInt(tdiv2.style.top)>0&&parseInt(tdiv2.style.top)<=5){");
		println("tdiv2.style.top=0");
		print("setTimeout(\"move4(tdiv2)\",");
		print(String.valueOf(getDelay()));
		println(")");
		print("setTimeout(\"move3(first2_obj)\",");
		print(String.valueOf(getDelay()));
		println(")");
		println("return");
		println("}");
		println("if (parseInt(tdiv2.style.top)>=tdiv2.offsetHeight*-1){");
		println("tdiv2.style.top=parseInt(tdiv2.style.top)-5");
		println("setTimeout(\"move4(second2_obj)\",50)");
		println("}");
		println("else{");
		println("tdiv2.style.top=scrollerheight");
		println("tdiv2.innerHTML=messages[i]");
		println("if (i==messages.length-1)");
		println("i=0");
		println("else");
		println("i++");
		println("}");
		println("}");
		// On load, DOM pages start the first box and place the second below the view before
		// showing it; layer pages show the container and place the second layer at
		// scrollerheight+5.
		println("function startscroll(){");
		println("if (ie||dom){");
		println("first2_obj=ie? first2 : document.getElementById(\"first2\")");
		println("second2_obj=ie? second2 : document.getElementById(\"second2\")");
		println("move3(first2_obj)");
		println("second2_obj.style.top=scrollerheight");
		println("second2_obj.style.visibility='visible'");
		println("}");
		println("else if (document.layers){");
		println("document.main.visibility='show'");
		println("move1(document.main.document.first)");
		println("document.main.document.second.top=scrollerheight+5");
		println("document.main.document.second.visibility='show'");
		println("}");
		println("}");
		println("window.onload=startscroll");
		println("</script>");
		// Layer markup, where each layer writes its opening message from an inline script; the
		// second layer shows message 1, or message 0 when only one exists.
		println("<ilayer id=\"main\" width=&{scrollerwidth}; height=&{scrollerheight};  visibility=hide>");
		println("<layer id=\"first\" left=0 top=1 width=&{scrollerwidth};>");
		println("<script language=\"JavaScript1.2\">");
		println("if (document.layers)");
		println("document.write(messages[0])");
		println("</script>");
		println("</layer>");
		println("<layer id=\"second\" left=0 top=0 width=&{scrollerwidth}; visibility=hide>");
		println("<script language=\"JavaScript1.2\">");
		println("if (document.layers)");
		println("document.write(messages[dyndetermine=(messages.length==1)? 0 : 1])");
		println("</script>");
		println("</layer>");
		println("</ilayer>");
		// The equivalent nested divs are written by script: a relative container, a clipped frame,
		// and the boxes first2 and second2 that startscroll looks up.
		println("<script language=\"JavaScript1.2\">");
		println("if (ie||dom){");
		println("document.writeln('<div id=\"main2\" style=\"position:relative;width:'+scrollerwidth+';height:'+scrollerheight+';overflow:hiden\">')");
		println("document.writeln('<div style=\"position:absolute;width:'+scrollerwidth+';height:'+scrollerheight+';clip:rect(0 '+scrollerwidth+' '+scrollerheight+' 0);left:0;top:0\">')");
		println("document.writeln('<div id=\"first2\" style=\"position:absolute;width:'+scrollerwidth+';left:0;top:1;\">')");
		println("document.write(messages[0])");
		println("document.writeln('</div>')");
		println("document.writeln('<div id=\"second2\" style=\"position:absolute;width:'+scrollerwidth+';left:0;top:0;visibility:hidden\">')");
		println("document.write(messages[dyndetermine=(messages.length==1)? 0 : 1])");
		println("document.writeln('</div>')");
		println("document.writeln('</div>')");
		println("document.writeln('</div>')");
		println("}");
		println("</script>");
	}
}
