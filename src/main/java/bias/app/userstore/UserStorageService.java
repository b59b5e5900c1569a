package bias.app.userstore;

import bias.app.BIASService;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface defines a "user workspaces" service. It stores the key working
 * directories for a user at the server
 * 
 * 
 */
public interface UserStorageService extends BIASService {
	/**
	 * Get directory for the given user
	 * 
	 * @param user
	 * @param create
	 *            true if we need to create the user directory if not yet
	 *            available
	 * @return
	 * @throws Exception
	 */
	UserDirectory getRoot(String user, boolean create) throws Exception;

	/**
	 * Gets the private directory for that user.
	 * 
	 * @param user
	 * @param create
	 *            creates directory if it does not exist
	 * @return
	 */
	UserDirectory getPrivate(String user, boolean create) throws Exception;

	/**
	 * Adds a new directory under the specified user directory object. If the
	 * directory exist, the existing directory will be returned
	 * 
	 * @param parent
	 * @param dirname
	 * @return
	 * @throws Exception
	 */
	UserDirectory addDirectory(UserDirectory parent, String dirname) throws Exception;

	/**
	 * Get contents from a relative path. The result is a user directory. The
	 * method will return null if the path does not exist for a given user.
	 * 
	 * @param user
	 * @param path
	 * @return
	 * @throws Exception
	 */
	UserDirectory getContents(String user, String path) throws Exception;

	/**
	 * Write file to output stream. The file name must match an existing file
	 * for that directory or else an exception is thrown.
	 * 
	 * @param out
	 * @param dir
	 * @param filename
	 * @throws Exception
	 */
	void getFile(OutputStream out, UserDirectory dir, String filename) throws Exception;

	/**
	 * Stores a file in a directory with a given file name
	 * 
	 * @param in
	 * @param dir
	 * @param filename
	 */
	void addFile(InputStream in, UserDirectory dir, String filename) throws Exception;

	/**
	 * Stores a file in a directory
	 * 
	 * @param in
	 * @param dir
	 */
	void addFile(InputStream in, UserDirectory dir) throws Exception;

	/**
	 * Saves a file to a given directory. The file is extracted from the
	 * filename source (path included)
	 * 
	 * @param filesource
	 * @param dir
	 * @param destname
	 * @throws Exception
	 */
	void addFile(String filesource, UserDirectory dir, String destname) throws Exception;

	/**
	 * Saves the given bytes as a file in a given directory
	 * 
	 * @param bytes
	 * @param dir
	 * @param destname
	 * @throws Exception
	 */
	void addFile(byte[] bytes, UserDirectory dir, String destname) throws Exception;

	/**
	 * Deletes a file from the directory
	 * 
	 * @param user
	 * @param dir
	 * @param filename
	 */
	void deleteFile(String user, String dir, String filename) throws Exception;
}
