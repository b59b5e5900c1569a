/*
 * Turns chat text into HTML by replacing each emoticon tag with an img element pointing at its
 * icon in iconsdir and HTML-escaping all remaining text. Tags and icons are paired by position in
 * two arrays, and a recursive split applies them in array order. iconsdir comes from init or from
 * the two-argument filter, which also prints the result to the writer.
 */
package bias.jsp.widgets;

import bias.jsp.widgets.textfilters.BIASTextFilter;
import bias.jsp.widgets.textfilters.FilterException;

/**
 * Text filter to parse emoticons in the text during chat.
 */
public class HTMLEmoticonFilter extends HTMLWidget implements BIASTextFilter {
	
	public static String TAG_ANGRY = "(:&";
	public static String TAG_SILLY = ":P";
	public static String TAG_CONFUSED = "%-)";
	public static String TAG_COOL = "B)";
	public static String TAG_CRY = ":,)";
	public static String TAG_DEVIL = ">:)";
	public static String TAG_SAD = ":(";
	public static String TAG_GRIN = ":))";
	public static String TAG_HAPPY = ":)";
	public static String TAG_LAUGH = ":D";
	public static String TAG_SHOCKED = ":o";
	public static String TAG_WINK = ";)";
	public static String TAG_PLAIN = ":|";
	
	public static String ICON_ANGRY = "angry.gif";
	public static String ICON_SILLY = "silly.gif";
	public static String ICON_CONFUSED = "confused.gif";
	public static String ICON_COOL = "cool.gif";
	public static String ICON_CRY = "cry.gif";
	public static String ICON_DEVIL = "devil.gif";
	public static String ICON_SAD = "sad.gif";
	public static String ICON_GRIN = "grin.gif";
	public static String ICON_HAPPY = "happy.gif";
	public static String ICON_LAUGH = "laugh.gif";
	public static String ICON_SHOCKED = "shocked.gif";
	public static String ICON_WINK = "wink.gif";
	public static String ICON_PLAIN = "plain.gif";
	
	private String iconsdir;
	
	@Override
	public void init(String attributename, String initialdata) {
		iconsdir = initialdata;
	}
	
	public void filter(String value, String iconsdir) throws Exception {
		this.iconsdir = iconsdir;
		
		super.print(filter(value));
		super.flush();
	}
	
	@Override
	public String filter(Object value) throws FilterException {
		// A null value makes toString throw, and that failure, like any other, is wrapped in a
		// FilterException.
		try {
			return filter(value.toString());
		} catch (Exception ex) {
			throw new FilterException(this, ex);
		}
	}
	
	public String filter(String value) throws Exception {
	
		// Order sets precedence: an earlier tag is matched first, so ':))' becomes the grin icon
		// rather than happy followed by ')', and '>:)' becomes the devil icon.
		String[] tags = { TAG_ANGRY, TAG_SILLY, TAG_CONFUSED, TAG_COOL, TAG_CRY, TAG_DEVIL,
				TAG_SAD, TAG_GRIN, TAG_HAPPY, TAG_LAUGH, TAG_SHOCKED, TAG_WINK, TAG_PLAIN };
		String[] icons = { ICON_ANGRY, ICON_SILLY, ICON_CONFUSED, ICON_COOL, ICON_CRY, ICON_DEVIL,
				ICON_SAD, ICON_GRIN, ICON_HAPPY, ICON_LAUGH, ICON_SHOCKED, ICON_WINK, ICON_PLAIN };
		
		StringBuffer buff = new StringBuffer();
		appendFiltered(buff, value, tags, icons, 0);
		
		return buff.toString();
	}
	
	/**
	 * Splits text on tags[index], emits an icon for each match and runs every piece between
	 * matches through the later tags. Escaping happens only after all tags are tried, so tags
	 * containing '&', '<' or '>' are matched against the raw text. For 'a :)) b' the grin tag
	 * gives 'a ', the grin img, then ' b'.
	 */
	private void appendFiltered(StringBuffer buff, String text, String[] tags, String[] icons, int index) {
		if (index >= tags.length) {
			appendEscaped(buff, text);
			return;
		}
		
		String tag = tags[index];
		// A null or empty tag is skipped; an empty tag would otherwise match at every position
		// without advancing.
		if (tag == null || tag.length() == 0) {
			appendFiltered(buff, text, tags, icons, index + 1);
			return;
		}
		
		int start = 0;
		int pos;
		while ((pos = text.indexOf(tag, start)) != -1) {
			appendFiltered(buff, text.substring(start, pos), tags, icons, index + 1);
			appendIcon(buff, iconsdir, icons[index]);
			start = pos + tag.length();
		}
		appendFiltered(buff, text.substring(start), tags, icons, index + 1);
	}
	
	private void appendEscaped(StringBuffer buff, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buff.append("&amp;"); break;
				case '<': buff.append("&lt;"); break;
				case '>': buff.append("&gt;"); break;
				case '"': buff.append("&quot;"); break;
				case '\'': buff.append("&#39;"); break;
				default: buff.append(c);
			}
		}
	}
	
	private void appendIcon(StringBuffer buff, String iconsdir, String icon) {
		buff.append("<img src=\"");
		buff.append(iconsdir);
		buff.append('/');
		buff.append(icon);
		buff.append("\" />");
	}
	
	public static void main(String[] args) throws Exception {
		
		HTMLEmoticonFilter ifilter = new HTMLEmoticonFilter();
		ifilter.setWriter(System.out);
		
		ifilter.filter("the ;-) rain :-) is ok :-)", "http://icons.example/");
	}

}
