package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.app.noticeformatting.FormatNoticeIO;
import bias.app.noticeformatting.FormatNoticeService;
import bias.app.noticeformatting.NoticeFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * FormatNoticeService implementation
 */
public class FormatNoticeServiceImpl extends BasicJdbcService
		implements FormatNoticeService {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Format service data file
	 */
	public static final String FORMATSERVICE_FILE = "formatservice.xml";

	/**
	 * Actual set of formats
	 */
	private HashMap formats = new HashMap();
	
	/**
	 * IO routine for file formatting 
	 */
	private FormatNoticeIO fmio  = new FormatNoticeIO();
	
	/**
	 * Default constructor
	 */
	public FormatNoticeServiceImpl() {
	}


	/**
	 * Format the supplied notice with the given key value pairs using the 
	 * supplied format name
	 * @param inputs The list of _key_=_value_ pairs to format with.
	 * @param formatkey The key of the pre-defined format to use
	 * @return The resulting formatted notice
	 * @throws Exception If the format is not found or an error occurs performing
	 * this operation
	 */
	@Override
	public String formatNotice(Map inputs, String formatkey) throws Exception {
		// The formatting page is requested over HTTP from the Tomcat server on the
		// loopback address, which fails in a fully nat-ed environment
		String protocol = "http";
		StringBuffer query = new StringBuffer();
		query.append(protocol);
		query.append("://");
		query.append("127.0.0.1");
		query.append(":");
		query.append(BIAS.getConfiguration().getProperty("tomcat.port"));
		query.append('/');
		query.append(getApplication().getDomain());
		query.append('/');
		query.append(getApplication().getSubdomain());
		query.append('/');
		NoticeFormat format = (NoticeFormat)getFormats().get(formatkey);
		if (format == null) throw new Exception("Format not found: " +formatkey);
		// The format's properties are merged into a copy of the caller's map, overriding keys
		// with the same name; the caller's map is left unchanged.
		inputs = new HashMap(inputs);
		inputs.putAll(format.getProperties());
		query.append(format.getPage());
		query.append(".jsp");
		if (inputs != null && inputs.size() > 0) {
			query.append('?');
			Iterator en = inputs.keySet().iterator();
			while (en.hasNext()) {
				String name = en.next().toString();
				try {
					// A null value throws here, and that key is skipped.
					String value = inputs.get(name).toString();
					try {
						query.append(name);
						query.append('=');
						// Values are URL-encoded as UTF-8; names are appended as they are.
						query.append(URLEncoder.encode(value,"UTF-8"));
						query.append('&');
					} catch (Exception ex1) {
						System.out.println("Error: " +name);
					}
				} catch (Exception ex2) {
					continue;
				}
			}
			// Takes up the trailing '&' left by the loop, e.g. ?a=1&b=2&end.
			query.append("end");
		}
		URL url = new URL(query.toString());
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Any status other than 200 is reported with the full query URL.
		if (conn.getResponseCode() != 200)
			ThrowBIASException.formattingNoticeError(conn.getResponseCode(), query.toString());	
		try {
			// The body is fetched with a second request through url.openStream. Lines are joined
			// without their line breaks.
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
		    String line = "";
			String res = "";
			while ((line = br.readLine()) != null) {
			     res += line;
			}
			return res;
		} catch (Exception ex) {
			ThrowBIASException.formattingNoticeError(200, query.toString());
		}	
		// Reached only if the error helper returns instead of throwing.
		return null;
	}
	

	/**
	 * Store the supplied format with this service
	 * @param format The format to store
	 * @throws Exception if an error occurs storing the format
	 */
	@Override
	public synchronized void storeFormat(NoticeFormat format) throws Exception {
		// Re-read from the file on each change, so the file is the source of truth; synchronized
		// so two writers do not overwrite each other.
		formats = getFormats();
		formats.put(format.getName(),format);
		fmio.write(getStoreFile(),formats);
	}

	/**
	 * Remove an existing format with this service
	 * @param formatkey The name of the format to remove
	 * @throws Exception if an error occurs removing the format
	 */
	@Override
	public synchronized void removeFormat(String formatkey) throws Exception {
		formats = getFormats();
		formats.remove(formatkey);
		fmio.write(getStoreFile(),formats);
	}

	/**
	 * Retrieves a list of formats with this service as a HashMap where the key
	 * is the format name and the value the NoticeFormat object
	 * @return A list of formats
	 * @throws Exception if an error occurs retrieving the formats
	 */
	@Override
	public HashMap getFormats() throws Exception {
		try {
			return fmio.parse(getStoreFile());
		} catch (FileNotFoundException ex) {
			// A missing file counts as no formats, and the next store makes it. Any other error
			// is thrown, so that no store writes over formats that could not be read.
			return new HashMap();
		}
	}
	
	/**
	 * Get the file to store in
	 * @return The file to store in
	 */
	private String getStoreFile() throws Exception {
		// Kept in the application's resource directory, e.g. <resourceDir>/formatservice.xml.
		return getApplication().getConfiguration().getResourceDir() +  "/" + FORMATSERVICE_FILE;
	}	
}
