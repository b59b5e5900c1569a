/*
 * Holds one directory belonging to a user, located at base + user + key. The constructor
 * normalizes the key and checks that the directory exists. It lists the directory once, splitting
 * entries into file names and subdirectory names. The lists are a snapshot and do not follow later
 * changes on disk.
 */
package bias.app.userstore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user directory class is basically holding information related to a
 * directory for a given user
 * 
 */
public class UserDirectory implements Serializable {
	/*
	 * The (relative) key for this directory
	 */
	private String key;
	/*
	 * complete UNIX path to path
	 */
	private String base;
	/*
	 * the user this directory belongs to
	 */
	private String user;

	/**
	 * User directory for a given user and a key
	 * 
	 * @param user
	 * @param base
	 * @param newkey
	 */
	public UserDirectory(String user, String base, String newkey) throws Exception {
		// store the key, fix if necessary...
		this.key = newkey;
		// A null key means the user's root. The trailing slash is forced so paths built from the
		// key join cleanly, e.g. "docs" becomes "docs/".
		if (key == null) {
			key = "/";
		}
		if (!key.endsWith("/")) {
			key = key + "/";
		}
		this.base = base;
		this.user = user;
		// check the key
		File f = new File(getFileRef());
		if (!f.exists()) {
			throw new Exception("Directory does not exist " + key);
		}
		// get the contents
		File[] fi = f.listFiles();
		// listFiles returns null when the path is not a readable directory, for example a plain
		// file; both lists then stay empty.
		if (fi == null) {
			return;// no files
		}
		for (int i = 0; i < fi.length; i++) {
			if (fi[i].isDirectory()) {
				// check if it is okay
				if (fi[i].getName().indexOf("_bias") < 0) {
					directories.add(fi[i].getName());
				}
			} else {
				files.add(fi[i].getName());
			}
		}
	}

	/**
	 * Gets the key of this directory, always ending with a slash
	 * 
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Gets user information
	 * 
	 * @return
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Field initializers run before the constructor body, so both lists already exist when it
	 * fills them.
	 */
	private ArrayList files = new ArrayList();

	/**
	 * returns all files in the user directory
	 * 
	 * @return files
	 */
	public ArrayList getFiles() {
		return files;
	}

	private ArrayList directories = new ArrayList();

	/**
	 * Arraylist of subdirectories
	 * 
	 * @return
	 */
	public ArrayList getSubdirectories() {
		return directories;
	}

	/**
	 * Fully qualified file source
	 * 
	 * @return
	 */
	public String getFileRef() {
		// Plain concatenation with no separator added, e.g. "/data/" + "u1" + "/docs/"; base needs
		// its own trailing separator for the user name to form a path component.
		return base + user + key;
	}
}
