/*
 * Fetches one page of web search results over HTTP and scrapes them out of the returned HTML using
 * fixed marker strings. query reads the page number and search term from the tag, and search opens
 * the connection. parseResultsPage then reads the response line by line, cuts out each entry and
 * turns it into a WebContent through parseEntry. The GoogleResult it returns is padded with blank
 * items for earlier pages, and it reports the engine's total hit count as its size.
 */
package bias.jsp.queries;

import bias.app.BIAS;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;

public class GoogleQuery extends BIASQuery {

	private static final String ENTRY_START = "<p class=g>";
	private static final String INDENT_ENTRY_END = "</a></nobr><br>";
	private static final String STANDARD_ENTRY_END = "</a></nobr></font>";
	private static final String PAGE_SIZE_MARKER = "</b> of about <b>";
	
	@Override
	public WebContentList query() throws Exception {
		// _page defaults to 1 when the tag does not supply it.
		int page = tag.getParameter("_page", 1);
		String searchTerm = tag.assertString("_query");
		
		return search(searchTerm, page);
	}

	@Override
	public ContentTopic getStream() throws Exception {
		return null;
	}
	
	public WebContentList search(String searchTerm, int page) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(connect(searchTerm, page))); 
		
		return parseResultsPage(br, page);		
	}
	
	
	private GoogleResult parseResultsPage(BufferedReader br, int page) throws Exception {
		GoogleResult result = new GoogleResult(page);
		
		// Lines are joined without separators, so a marker split across a line break still
		// matches; entries already parsed are cut off the front of this buffer.
		String entry = "";
		String line;
		while ((line = br.readLine()) != null) {
			entry += line;
			
			// result.size() is the overridden total count, so the count marker is searched for
			// until a non-zero value has been parsed.
			if ((result.size() == 0) && hasNumberOfResults(entry)) {
				result.setSize(getNumberOfResults(entry));
			}
			
			while (hasMoreEntries(entry)) {
				// Drops everything before the next entry start, so all later offsets are relative
				// to it.
				entry = entry.substring(entry.indexOf(ENTRY_START));
				
				// An entry whose end marker has not arrived yet waits for more lines to be
				// appended.
				if (!hasWholeEntry(entry)) break;
				
				int indentEnd = entry.indexOf(INDENT_ENTRY_END);
				int standardEnd = entry.indexOf(STANDARD_ENTRY_END);
				
				// Takes the earlier end marker and ignores a missing one: indentEnd 40 with
				// standardEnd 90 gives 40, and indentEnd -1 with standardEnd 90 gives 90.
				// hasWholeEntry has already ensured that at least one is present.
				int entryEnd = ((indentEnd < standardEnd) && (indentEnd != -1)) || (standardEnd == -1) ? indentEnd : standardEnd;
				
				String lineEntry = entry.substring(0, entryEnd);
				result.add(parseEntry(lineEntry));
				
				// The end marker stays in the buffer; the next pass skips past it by cutting to
				// the following entry start.
				entry = entry.substring(entryEnd);
			}
		}
		
		return result;
	}
	
	private boolean hasNumberOfResults(String line) {
		return (line.indexOf(PAGE_SIZE_MARKER) != -1);
	}
	
	private int getNumberOfResults(String line) {
		line = line.substring(line.indexOf(PAGE_SIZE_MARKER) + PAGE_SIZE_MARKER.length());
		line = line.substring(0, line.indexOf("</b>"));
		
		// The grouping pattern accepts commas, so "1,230" parses to 1230. A parse failure returns
		// 0, which leaves the check in parseResultsPage open for later lines.
		DecimalFormat df = new DecimalFormat("#,000");
		try {
			return df.parse(line).intValue();
		} catch (ParseException ex) {
			return 0;
		}
	}
	
	
	private WebContent parseEntry(String lineEntry) {
		WebContent result = new WebContent();
		
		// Skips the entry start marker and 8 more characters that come before the link address.
		lineEntry = lineEntry.substring(ENTRY_START.length() + 8);
		
		// The address runs up to the first '>'. The title follows it up to </a>, and the
		// description runs from the first <font size=-1> to the green font tag.
		String url = lineEntry.substring(0, lineEntry.indexOf(">"));
		
		lineEntry = lineEntry.substring(lineEntry.indexOf(">") + 1);
		String name = lineEntry.substring(0, lineEntry.indexOf("</a>"));
		
		lineEntry = lineEntry.substring(lineEntry.indexOf("<font size=-1>") + "<font size=-1>".length());
		String desc = lineEntry.substring(0, lineEntry.indexOf("<font color=#008000>"));
		
		result.setName(name);
		result.setDescription(desc);
		
		result.getKey().addPart("_url", url);
		
		return result;
	}
	
	private boolean hasMoreEntries(String line) {
		return (line.indexOf(ENTRY_START) != -1);
	}
	
	private boolean hasWholeEntry(String line) {
		int indentEnd = line.indexOf(INDENT_ENTRY_END);
		int standardEnd = line.indexOf(STANDARD_ENTRY_END);
		
		return (line.indexOf(ENTRY_START) != -1) && ((standardEnd != -1) || (indentEnd != -1));
	}
	
	
	private InputStream connect(String searchTerm, int page) throws Exception {
		String host = BIAS.getConfiguration().getProperty("http.proxyHost");
		String port = BIAS.getConfiguration().getProperty("http.proxyPort");
		if (host != null) {
			// These are JVM-wide system properties, so the proxy set here applies to every later
			// HTTP connection in the process.
			System.setProperty("http.proxyHost", host);
			if (port != null) System.setProperty("http.proxyPort", port);
		} else {
			System.setProperty("http.proxySet", "false");
		}
		
		String encSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
		
		// The search page's address is the setting bias.google.url, by default Google's.
		URL url = new URL(BIAS.getConfiguration().getProperty("bias.google.url", "http://www.google.com/search") + "?q=" + encSearchTerm + "&hl=en&lr=&safe=off&sa=N&start=" + (page - 1) * 10);
		URLConnection urlconnection = url.openConnection();
		
		urlconnection.setRequestProperty("User-Agent", "");
		
		return urlconnection.getInputStream();
	}
	
	
	private static class GoogleResult extends WebContentList {
		private static final long serialVersionUID = 1L;
		private int size;
		private int page;
		
		public GoogleResult(int page) {
			this.page = page;
			
			// Page 3 adds 20 blank items, so scraped entries land at index 20 onward.
			for (int i = 0; i < (page - 1) * 10; i++) {
				super.add(new WebContent());
			}
		}
		
		@Override
		public int size() {
			return size;
		}
		
		public void setSize(int size) {
			this.size = size;
		}
	}
}
