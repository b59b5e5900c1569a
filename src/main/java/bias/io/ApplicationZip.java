/*
 * Works in two directions over a zip laid out like a web application. Built from a ZipFile, it
 * reads application data back out: content topics and their item data, users and groups from one
 * realm file, resources, notice formats, lists, chat, and the raw bytes of presentation and jar
 * entries. Most parse failures are recorded as text in the caller's result list rather than
 * thrown. Built from an Application, it opens a zip in the temp directory, callers add web.xml and
 * content topics entry by entry, and getBytes closes the stream and returns the finished file.
 */
package bias.io;

import bias.app.Application;
import bias.app.chat.ChatHouse;
import bias.app.chat.ChatIO;
import bias.app.contman.ContentIO;
import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.WebContentList;
import bias.app.lists.ListGroup;
import bias.app.lists.ListIO;
import bias.app.noticeformatting.FormatNoticeIO;
import bias.app.noticeformatting.NoticeFormat;
import bias.security.GroupList;
import bias.security.ResourceList;
import bias.security.SecurityIO;
import bias.security.UserList;

import com.vaultagemedia.io.XMLWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class is essentially responsible for converting data from a global zip
 * file
 * 
 */
public class ApplicationZip {
	private ZipFile zf;
	private List<String> result;

	/*
	 * Folder in web-app containing BIAS related files
	 */
	private String DATA_FORK = "WEB-INF/bias";
	/*
	 * descriptor is in web.xml
	 */
	private String APP_DESCRIPTOR = "WEB-INF/web.xml";
	/*
	 * Application
	 */
	private Application app;
	/*
	 * Output stream to store data from an application
	 */
	private ZipOutputStream zos;
	/**
	 * file for new application
	 */
	private String fileName;

	/**
	 * Application zip directory. This class is responsible for reading the
	 * application back into memory and perhaps other exporting features
	 * 
	 * @param zf
	 * @param result
	 */
	public ApplicationZip(ZipFile zf, List<String> result) {
		// This constructor leaves app, zos and fileName null, so the add methods need the other
		// constructor. The result list receives error text and must be non-null for the reading
		// methods that report into it.
		this.zf = zf;
		this.result = result;
	}

	/**
	 * Stores application config
	 * 
	 * @param app
	 */
	public ApplicationZip(Application app) {
		this.app = app;
		// A failure to open the file is swallowed; zos then stays null and no entry can be
		// written.
		try {
			// For example, temp dir "/tmp" and app name "shop" give "/tmp/shop.zip"; a later
			// export of the same app reuses and overwrites that path.
			this.fileName = app.getConfiguration().getTempDir() + "/" + app.getName() + ".zip";
			FileOutputStream fos = new FileOutputStream(fileName);
			this.zos = new ZipOutputStream(fos);
		} catch (Exception e) {
		}
	}

	/*
	 * Associates a zip file / same as constructor...
	 */
	public void setZipFile(ZipFile zf) {
		// Replaces the source for later reads; the content, user and group caches are kept as they
		// are.
		this.zf = zf;
	}

	public ZipFile getZipFile() {
		return zf;
	}

	// This caches the content list after it has been loaded in getContentTopics
	private final HashMap<String, WebContentList> contentBuffer = new HashMap<String, WebContentList>();

	/**
	 * Each XML entry under WEB-INF/bias/content/ is one topic. The parser fills the new topic and
	 * returns its content list, which is buffered under the topic name for getContent. A bad entry
	 * is reported in result and skipped, so the other topics still load.
	 */
	public ContentTopicList getContentTopics() throws Exception {
		ContentTopicList topics = new ContentTopicList();
		ContentIO cio = new ContentIO();
		Enumeration<? extends ZipEntry> en = zf.entries();
		while (en.hasMoreElements()) {
			String name = en.nextElement().toString();
			// The .dat entries in the same folder hold item data and are left to getContentData.
			if (name.startsWith(DATA_FORK + "/content/") && name.endsWith(".xml")) {
				ZipEntry ze = zf.getEntry(name);
				try {
					// this will retreive the topic and content list
					ContentTopic topic = new ContentTopic();
					WebContentList wcl = cio.parse(zf.getInputStream(ze), topic);
					topics.addTopic(topic);
					// make sure we store the topiclist
					contentBuffer.put(topic.getName(), wcl);
				} catch (Exception ex) {
					result.add("Error extracting topic '" + name + "'\n     " + ex + "\n     " + ex.getMessage());
				}
			}
		}
		return topics;
	}

	/*
	 * Gets content by topic name..
	 */
	public WebContentList getContent(String topicname) throws Exception {
		// Returns null until getContentTopics has parsed a topic with this name.
		return contentBuffer.get(topicname);
	}

	/*
	 * Retreives data for content item or null if not present.
	 */
	public byte[] getContentData(int id) throws Exception {
		// Item data is keyed by content id alone, e.g. id 42 maps to WEB-INF/bias/content/42.dat.
		String wclname = DATA_FORK + "/content/" + id + ".dat";
		ZipEntry rawdataentry = zf.getEntry(wclname);
		if (rawdataentry != null) {
			InputStream is = zf.getInputStream(rawdataentry);
			// The buffer is sized from the uncompressed size recorded in the entry.
			byte[] data = new byte[(int) rawdataentry.getSize()];
			int chunk = 2048;
			// Reads in chunks of at most 2048 bytes, shrinking the chunk to what remains so no
			// read goes past the buffer; e.g. 5000 bytes are read as 2048, 2048, then 904.
			for (int counted = 0; counted < data.length; counted += is.read(data, counted, chunk)) {
				if (chunk > data.length - counted) {
					chunk = data.length - counted;
				}
			}
			return data;
		}
		return null;
	}

	// cache lists
	private UserList users = null;
	private GroupList groups = null;

	/**
	 * Users and groups come from the same realm.xml and are parsed together, so calling either
	 * getter fills both caches. A missing entry or a parse failure returns null without a note in
	 * result. Both lists are created before parsing, so after a failure the next call returns them
	 * as the failed parse left them.
	 */
	public UserList getUsers() throws Exception {
		if (users != null) {
			return users;
		}
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/realm.xml");
		if (ze != null) {
			try {
				SecurityIO sio = new SecurityIO();
				users = new UserList();
				groups = new GroupList();
				sio.readUsersGroups(zf.getInputStream(ze), users, groups);
				return users;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Mirrors getUsers and shares its caches, so whichever getter runs first parses the realm for
	 * both.
	 */
	public GroupList getGroups() throws Exception {
		if (groups != null) {
			return groups;
		}
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/realm.xml");
		if (ze != null) {
			try {
				SecurityIO sio = new SecurityIO();
				users = new UserList();
				groups = new GroupList();
				sio.readUsersGroups(zf.getInputStream(ze), users, groups);
				return groups;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Reads resources from application
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResourceList getResources() throws Exception {
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/resources.xml");
		// Not cached: each call re-reads resources.xml; a failure is reported in result and null
		// is returned.
		if (ze != null) {
			try {
				// read resources
				SecurityIO sio = new SecurityIO();
				ResourceList resources = new ResourceList();
				sio.parse(zf.getInputStream(ze), resources);
				return resources;
			} catch (Exception ex) {
				result.add("Error reading resources\n     " + ex + "\n     " + ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * Gets formatting info from zip file
	 * 
	 * @return A list of notice formattings
	 * @throws Exception
	 */
	public HashMap<String, NoticeFormat> getFormats() throws Exception {
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/formatservice.xml");
		HashMap<String, NoticeFormat> map = null;
		// Null comes back both when the entry is missing and when parsing failed; only the failure
		// is reported in result.
		if (ze != null) {
			// read format
			FormatNoticeIO fio = new FormatNoticeIO();
			try {
				map = fio.parse(zf.getInputStream(ze));
			} catch (Exception ex) {
				result.add("Error importing format notices\n     " + ex + "\n     " + ex.getMessage());
			}
		}
		return map;
	}

	/**
	 * Reads user lists from application
	 * 
	 * @return
	 * @throws Exception
	 */
	public ListGroup getListGroup() throws Exception {
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/lists.xml");
		ListGroup lg = null;
		if (ze != null) {
			// Unlike formats and resources, a parse failure here propagates to the caller.
			lg = ListIO.parse(zf.getInputStream(ze));
		}
		return lg;
	}

	/**
	 * Gets chat house for chat service
	 * 
	 * @return
	 * @throws Exception
	 */
	public ChatHouse getChatHouse() throws Exception {
		// get the file
		ZipEntry ze = zf.getEntry(DATA_FORK + "/chat.xml");
		ChatHouse house = null;
		if (ze != null) {

			ChatIO chatio = new ChatIO();
			// Parse failures propagate here as well; a missing chat.xml simply gives null.
			house = chatio.parse(zf.getInputStream(ze));
		}
		return house;
	}

	/*
	 * Gets all presentation files
	 */
	public Hashtable<String, byte[]> getPresentationFiles() throws Exception {
		Enumeration<? extends ZipEntry> pen = zf.entries();
		Hashtable<String, byte[]> map = new Hashtable<String, byte[]>();
		while (pen.hasMoreElements()) {
			String name = pen.nextElement().toString();
			// Every entry outside WEB-INF/ counts as a presentation file, keyed by its full entry
			// name. Zero-size entries map to empty arrays, and entries that cannot be read are
			// silently skipped.
			if (!name.startsWith("WEB-INF/")) {
				try {
					ZipEntry ze = zf.getEntry(name);
					InputStream is = zf.getInputStream(ze);
					byte[] data = new byte[(int) ze.getSize()];
					int chunk = 2048;
					for (int counted = 0; counted < data.length; counted += is.read(data, counted, chunk)) {
						if (chunk > data.length - counted) {
							chunk = data.length - counted;
						}
					}
					map.put(name, data);
				} catch (Exception e) {
					// cannot read?
				}
			}
		}
		return map;
	}

	/*
	 * Gets all the jars.
	 */
	public Hashtable<String, byte[]> getJarFiles() throws Exception {

		Enumeration pen = zf.entries();
		Hashtable<String, byte[]> map = new Hashtable<String, byte[]>();
		String JAR_KEY = "WEB-INF/lib/";

		while (pen.hasMoreElements()) {
			String name = pen.nextElement().toString();
			// Takes every entry under WEB-INF/lib/, nested ones included, keyed by full entry name
			// and read with the same chunked loop.
			if (name.startsWith(JAR_KEY)) {
				try {
					ZipEntry ze = zf.getEntry(name);
					InputStream is = zf.getInputStream(ze);
					byte[] data = new byte[(int) ze.getSize()];
					int chunk = 2048;
					for (int counted = 0; counted < data.length; counted += is.read(data, counted, chunk)) {
						if (chunk > data.length - counted) {
							chunk = data.length - counted;
						}
					}
					map.put(name, data);
				} catch (Exception e) {
					// cannot read?
				}
			}
		}
		return map;
	}

	/*
	 * Writes web.xml to output
	 */
	public void addApplication() throws Exception {
		// create entry for application descriptor
		ZipEntry ze = null;
		// Needs the Application constructor; the descriptor is stored at WEB-INF/web.xml.
		ze = new ZipEntry(APP_DESCRIPTOR);
		zos.putNextEntry(ze);
		// writeApplication flushes its writer without closing it, so zos stays open for further
		// entries.
		writeApplication(zos, app);
		// finish the entry
		zos.flush();
		zos.closeEntry();
	}

	/*
	 * Adds topic to web-app
	 */
	public void addTopic(int topicid) throws Exception {

		// The XML entry is named after the topic id under the content folder, which is where
		// getContentTopics looks when the zip is read back.
		ContentTopic topic = app.getServices().getContentManagementService().getTopic(topicid);
		WebContentList wcl = app.getServices().getContentManagementService().search(topicid);

		ContentIO cio = new ContentIO();
		ZipEntry ze = new ZipEntry(DATA_FORK + "/content/" + topic.getId() + ".xml");
		zos.putNextEntry(ze);
		// write it to stream
		cio.format(new PrintStream(zos), topic, wcl);
		// finish the entry
		zos.flush();
		zos.closeEntry();
		// add data
		for (int c = 0; c < wcl.size(); c++) {
			// Items without data get no .dat entry, and getContentData returns null for them. Each
			// putNextEntry closes the entry before it, as ZipOutputStream does.
			byte[] data = app.getServices().getContentManagementService().getData(topic.getId(), wcl.getContent(c).getId());
			if (data != null) {
				ZipEntry zex = new ZipEntry(DATA_FORK + "/content/" + wcl.getContent(c).getId() + ".dat");
				zos.putNextEntry(zex);
				zos.write(data);
				zos.flush();
			}
		}
	}

	/**
	 * Turns app zip file into byte array.
	 * 
	 * @return
	 */
	public byte[] getBytes() throws Exception {
		// close the io
		zos.close();
		// read file in byte array
		FileInputStream fis = new FileInputStream(fileName);
		// Closing zos above writes the zip's closing directory, so the complete file is on disk
		// before it is read back; no entries can be added afterwards.
		byte[] data = new byte[fis.available()];
		try {
			fis.read(data);
		} finally {
			fis.close();
		}
		return data;
	}

	/*
	 * Writes application details to an outputstream
	 */
	private void writeApplication(OutputStream out, Application app) throws Exception {
		XMLWriter writer = new XMLWriter(out);
		// Writes a web-app root holding display name, description and web-url, then one env-entry
		// per configuration property, each typed as java.lang.String.
		writer.writeOpenTag("web-app", null, false);
		writer.writeTag("display-name", null, app.getName());
		writer.writeTag("description", null, app.getDescription());
		writer.writeTag("web-url", null, app.getUrl());

		// store config properties
		for (Iterator it = app.getConfiguration().propertyNames().iterator(); it.hasNext();) {
			// The iterator is untyped, so each property name is taken through toString before its
			// value is looked up.
			String name = it.next().toString();
			writer.writeOpenTag("env-entry", null, false);
			writer.writeTag("env-entry-name", null, name);
			writer.writeTag("env-entry-value", null, app.getConfiguration().getProperty(name));
			writer.writeTag("env-entry-type", null, "java.lang.String");
			writer.writeCloseTag("env-entry");
		}

		writer.writeCloseTag("web-app");
		writer.flush();
	}
}
