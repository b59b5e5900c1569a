package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.ThrowBIASException;
import bias.app.contman.StreamNotFoundException;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This service manages storage of content in the application's database.
 * This implementation places content metadata in defined database tables. If
 * the application configuration specifies bias.contman.storeblobsinfiles as
 * a directory path, and the directory path is valid, then the files will be
 * stored in the application's content directory in files named after their
 * unique notice ids.
 */
public class BasicContentDB extends BasicJdbcService {

	/**
	 * Topic names longer than this are cut to the first 32 characters by checkField before they
	 * are stored.
	 */
	public static final int MAX_NAME_LENGTH = 32;
	public static final int MAX_DESCRIPTION_LENGTH = 255;
	public static final int MAX_KEY_LENGTH = 16;
	public static final int MAX_VALUE_LENGTH = 127;

	/**
	 * The type id becomes the default topic type for _createTopic and is what getType returns.
	 */
	public BasicContentDB(String typeid) {
		_type = typeid;
	}

	/**
	 * Initializes the service by setting the content database. The service
	 * uses the database specified by the db.content config parameter. If this
	 * parameter is not specified, then the DBALIAS_CONTENT constant is used
	 * 
	 * @throws Throwable
	 */
	public void init() throws Throwable {
		// Runs first so the base service is ready before the application and configuration are
		// read below.
		super.init();
		String dbname = null;
		try {
			// Any failure reading the configuration leaves dbname null, which falls back to
			// SQL.DBALIAS_CONTENT further down.
			dbname = getApplication().getConfiguration().getProperty(
					"db.content");
		} catch (Exception e) {
		}
		//We want to store all stream bytes in a file
		try {
			String contentDirOffset = BIAS.getConfiguration().getProperty(
					"bias.contman.storeblobsinfiles");
			if (contentDirOffset != null && !contentDirOffset.equalsIgnoreCase("")) {
				// The trailing slash matters because notice files are also located by plain string
				// concatenation, e.g. "/data" and application "shop" give "/data/shop/content/42".
				CONTENT_DIR = contentDirOffset + "/"
						+ getApplication().getName() + "/content/";
				//Check that we have permission to write to this directory
				File f = new File(CONTENT_DIR);
				f.mkdirs();
				// File storage is switched on only if the directory exists after mkdirs and is
				// both readable and writable; otherwise blobs stay in the database.
				USE_FILE = f.isDirectory() && f.canRead() && f.canWrite();
			}
		} catch (Exception e) {
		}

		if (dbname == null) {
			dbname = SQL.DBALIAS_CONTENT;
		}
		setDBAlias(dbname);
	}

	/**
	 * Set only in init; every blob read, write and delete branches on it, so it must not change
	 * after content has been stored.
	 */
	private boolean USE_FILE = false;
	private String CONTENT_DIR = null;
	private String _type;

	/**
	 * Returns the type of content this implementation manages.
	 * 
	 * @return a String containing the content type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Locates the local id of a topic given its name. This method is a helper
	 * routine for the other methods in this class.
	 * 
	 * @param topicname
	 *            is the unique topic name
	 * @return an int containing the local id of this topic
	 * @throws StreamNotFoundException
	 *             if the topic was not found
	 */
	protected int _getTopicId(String topicname) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GETTOPICID_BYNAME);
			int i = 1;
			// Topic rows are scoped by application name, so the same topic name can exist under
			// different applications.
			ps.setString(i++, getName());
			ps.setString(i++, topicname);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
			ThrowBIASException.streamNotFound(topicname);
			//Code flow will never actually get to this return statement
			return 0;
		} finally {
			release(conn, ps, rs);
		}
	}

	/**
	 * Creates a new topic.
	 * 
	 * @param name
	 *            is the unique name of the topic
	 * @param description
	 *            is the topic description
	 * @param props
	 *            is a Set containing the search keys, stored as a BLOB
	 * @param topictype
	 *            topic's type
	 * @return A value containing the topic globally unique identifier (topic
	 *         id)
	 * @throws Exception
	 *             if the specified topic already exists
	 */
	protected long _createTopic(String name, String description, Set props,
			String topictype) throws Exception {
		try {
			// A StreamNotFoundException from this lookup means the name is free; a found id leads
			// to an already-exists error instead.
			_getTopicId(name);
			ThrowBIASException.streamAlreadyExists(name);
		} catch (StreamNotFoundException e) {
		}
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;
		try {
			// The id is drawn from the sequence before the insert so it can be bound as the key
			// and returned to the caller.
			long result = pc.GEN_ID(SQL.SEQUENCE_TOPIC);
			ps = pc.prepareStatement(SQL.SQL_ADDTOPIC);
			ps.setLong(1, result);
			ps.setString(2, getName());
			super.checkField(ps, 3, name, MAX_NAME_LENGTH);
			super.checkField(ps, 4, description, MAX_DESCRIPTION_LENGTH);
			if (topictype == null) {
				// A null topictype falls back to this service's own type.
				ps.setString(5, getType());
			} else {
				ps.setString(5, topictype);
			}
			pc.setBlob(ps, 6, props);
			try {
				ps.executeUpdate();
			} catch (SQLException ex) {
				// Only a unique-key violation (InterBase's error code, PostgreSQL's SQLState) is
				// turned into an already-exists error; any other SQLException is thrown as it is.
				if (ex.getErrorCode() == 335544349 || "23505".equals(ex.getSQLState())) {
					ThrowBIASException.streamAlreadyExists(name);
				}
				throw ex;
			}
			return result;
		} finally {
			release(pc, ps, null);
		}
	}

	/**
	 * Deletes a topic.
	 * 
	 * @param topicid
	 *            is the unique identifier of the topic returned from
	 *            createTopic(...)
	 */
	protected void _removeTopic(int topicid) throws Exception {
		PooledConnection pc = super.getConnection();
		try {
			_removeTopic(pc, topicid);
		} finally {
			super.release(pc, null, null);
		}
	}

	/**
	 * Runs on the caller's connection so _clearTopics can remove topics while its query result is
	 * still open.
	 */
	private void _removeTopic(PooledConnection pc, int topicid) throws Exception {
		//Delete the attributes first
		pc.execUpdate(SQL.SQL_DELETE_TOPICMESSATTRIB_INTOPIC, topicid);
		pc.execUpdate(SQL.SQL_DELETE_TOPICMESS_INTOPIC, topicid);
		pc.execUpdate(SQL.SQL_DELETE_TOPIC, topicid);
	}

	/**
	 * Updates the name, description, search keys and type of a topic.
	 */
	protected void _updateTopic(int topicid, String name, String description,
			Set props, String newtype) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_UPDATETOPIC);
			super.checkField(ps, 1, name, MAX_NAME_LENGTH);
			super.checkField(ps, 2, description, MAX_DESCRIPTION_LENGTH);
			conn.setBlob(ps, 3, props);
			ps.setString(4, newtype);
			ps.setInt(5, topicid);
			ps.setString(6, getName());
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
	}

	/**
	 * Deletes all topics of the given type.
	 * 
	 * @param type
	 *            the type of topic to delete
	 */
	protected void _clearTopics(String type) throws Exception {
		PooledConnection pc = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = pc.prepareStatement(SQL.SQL_GETTOPICS_BYTYPE);
			ps.setString(1, getName());
			ps.setString(2, type);
			rs = ps.executeQuery();
			while (rs.next()) {
				_removeTopic(pc, rs.getInt(1));
			}
		} finally {
			release(pc, ps, rs);
		}
	}

	/**
	 * Changes a topic type.
	 * 
	 * @param topicid
	 *            the unique topic id
	 * @param newtype
	 *            the new type of the topic
	 */
	protected void _changeTopicType(int topicid, String newtype)
			throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_CHANGETOPICTYPE);
			ps.setString(1, newtype);
			ps.setInt(2, topicid);
			ps.setString(3, getName());
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
	}

	/**
	 * Posts a notice to the specified topic.
	 * 
	 * @param sender
	 *            the sender of the notice
	 * @param date
	 *            the date the notice was posted
	 * @param title
	 *            the title of the notice
	 * @param body
	 *            the text of the notice
	 * @param topicid
	 *            the identifier of the topic that will receive this notice
	 * @return A value containing the globally unique identifier (message id)
	 */
	protected long _createNotice(String sender, Date date, String title,
			String body, int topicid) throws Exception {
		notNull("sender", sender);
		PooledConnection pc = getConnection();
		PreparedStatement ps = null;
		try {
			long result = pc.GEN_ID(SQL.SEQUENCE_TOPICMESSAGE);
			ps = pc.prepareStatement(SQL.SQL_ADD_TOPICMESSAGE);
			ps.setLong(1, result);
			ps.setInt(2, topicid);
			ps.setString(3, sender);
			if (date == null)
				pc.setLong(ps, 4, getApplication().getClock()
						.currentTimeMillis());
			else
				pc.setLong(ps, 4, date.getTime());
			ps.setString(5, title);
			if (body == null) {
				// A null body is stored as a single space.
				body = " ";
			}
			// Uses the platform default charset to turn the body into blob bytes.
			pc.setBlob(ps, 6, body.getBytes());
			ps.executeUpdate();
			return result;
		} finally {
			release(pc, ps, null);
		}
	}

	/**
	 * Updates an existing notice
	 * 
	 * @param id
	 *            the unique id of the notice
	 * @param sender
	 *            the sender of the notice
	 * @param date
	 *            the date the notice was posted
	 * @param title
	 *            the title of the notice
	 * @param body
	 *            the text of the notice
	 * @param topicid
	 *            the identifier of the topic that will receive this notice
	 */
	protected void _updateNotice(int id, String sender, Date date,
			String title, String body, int topicid) throws Exception {
		notNull("title", title);
		if (date == null) {
			// A null date becomes the current system time; a null body is stored as empty bytes.
			date = new Date();
		}
		if (body == null) {
			body = "";
		}
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		int i = 1;
		try {
			ps = conn.prepareStatement(SQL.SQL_UPDATE_TOPICMESSAGE);
			ps.setString(i++, sender);
			conn.setLong(ps, i++, date.getTime());
			ps.setString(i++, title);
			conn.setBlob(ps, i++, body.getBytes());
			ps.setInt(i++, id);
			ps.setInt(i++, topicid);
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
	}

	/**
	 * Deletes a notice from a topic.
	 * 
	 * @param topicid
	 *            the unique id of the topic
	 * @param id
	 *            the unique id of the notice to remove
	 */
	protected void _deleteNotice(int topicid, int id) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_DELETE_TOPICMESSAGE);
			ps.setInt(1, id);
			ps.setInt(2, topicid);
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
		//Delete the file image of the BLOB, too
		if (USE_FILE) {
			// Notice files are named by notice id alone, so the topic id plays no part in the
			// path.
			File f = new File(CONTENT_DIR + Integer.toString(id));
			f.delete();
		}
	}

	/**
	 * Deletes all notices from a topic.
	 * 
	 * @param topicid
	 *            the unique id of the topic
	 */
	protected void _deleteNotices(int topicid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_NOTICEIDS);
			ps.setInt(1, topicid);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each notice is deleted through _deleteNotice so its file image is removed along
				// with its row.
				_deleteNotice(topicid, rs.getInt(1));
			}
		} finally {
			release(conn, ps, rs);
		}
	}

	/**
	 * Copies the BLOB of the specified stream to an output stream.
	 * The source is closed after the copy completes.
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 * @param out
	 *            is the stream to fill the data
	 * @return a long value containing the number of bytes written
	 */
	protected long _writeExtraDataToStream(int topicid, int noticeid,
			OutputStream out) throws Exception {
		// Counts bytes copied; out is flushed after each chunk but left open for the caller.
		long result = 0;
		InputStream fromIs = null;
		if (USE_FILE) {
			fromIs = new FileInputStream(_getExtraDataFileName(topicid,
					noticeid));
		} else {
			fromIs = new ByteArrayInputStream(_getExtraDataDB(topicid, noticeid));
		}
		try {
			byte[] data = new byte[4096];
			while (fromIs.available() > 0) {
				int sizeRead = fromIs.read(data);
				result += sizeRead;
				out.write(data, 0, sizeRead);
				out.flush();
			}
			return result;
		} finally {
			fromIs.close();
		}
	}

	/**
	 * Retrieves the BLOB in the specified stream.
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 * @return a byte array containing the contents of the stream BLOB
	 */
	protected byte[] _getExtraData(int topicid, int noticeid) throws Exception {
		if (USE_FILE) {
			return _getExtraDataFile(topicid, noticeid);
		} else {
			return _getExtraDataDB(topicid, noticeid);
		}
	}

	/**
	 * Returns the size of the stream in bytes.
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 * @return a long value containing the number of bytes in the stream
	 */
	protected long _getExtraDataSize(int topicid, int noticeid) throws Exception {
		if (USE_FILE) {
			// The length of the file named after the notice id.
			return _getExtraDataFileName(topicid, noticeid).length();
		} else {
			return 0;
		}
	}

	private byte[] _getExtraDataDB(int topicid, int noticeid) throws Exception {
		byte[] result = null;
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_EXTRA_DATA);
			ps.setInt(1, noticeid);
			rs = ps.executeQuery();
			if (rs.next()) {
				try {
					// Stays null if there is no matching row or the blob cannot be read.
					result = rs.getBytes(1);
				} catch (Exception elookie) {
					//Do Nothing
				}
			}
		} finally {
			release(conn, ps, rs);
		}
		return result;
	}

	private File _getExtraDataFileName(int topicid, int noticeid)
			throws Exception {
		// Same path as CONTENT_DIR plus the notice id used by the delete and write code, e.g.
		// ".../content/42".
		return new File(CONTENT_DIR, Integer.toString(noticeid));
	}

	private byte[] _getExtraDataFile(int topicid, int noticeid)
			throws Exception {
		FileInputStream fis = new FileInputStream(_getExtraDataFileName(
				topicid, noticeid));
		try {
			byte[] result = new byte[fis.available()];
			fis.read(result);
			return result;
		} finally {
			fis.close();
		}
	}

	/**
	 * Updates the BLOB contents of a stream.
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 * @param data
	 *            a byte array containing the Stream BLOB
	 */
	protected void _updateExtraData(int topicid, int noticeid, byte[] data)
			throws Exception {
		if (USE_FILE) {
			_updateExtraDataFile(noticeid, data);
		} else {
			_updateExtraDataDB(noticeid, data);
		}
		getApplication().getLogger().info(this, "contpost",
				topicid + ":" + noticeid + ":" + (data == null ? 0 : data.length));
	}

	private void _updateExtraDataDB(int noticeid, byte[] data) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_UPDATE_EXTRA_DATA);
			conn.setBlob(ps, 1, data);
			ps.setInt(2, noticeid);
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
	}

	private void _updateExtraDataFile(int noticeid, byte[] data)
			throws Exception {
		if (data == null) {
			// Null data leaves an empty file rather than no file.
			data = new byte[0];
		}
		// Replaces any existing file for this notice.
		FileOutputStream fos = new FileOutputStream(CONTENT_DIR
				+ Integer.toString(noticeid));
		try {
			fos.write(data);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Associates a group of searchable keys with a given stream.
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 * @param props
	 *            is the map of search key values
	 */
	protected void _addSearchKeys(int topicid, long noticeid, Map<String, String> props) throws Exception {
		// Holds only the most recent failure; it is thrown after every key has been tried and the
		// connection released.
		Exception anError = null;
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_ADD_TOPICMESSAGE_PROP);
			// The notice id is bound once and reused; each key/value pair overwrites parameters 2
			// and 3 before its own insert.
			ps.setLong(1, noticeid);
			for (Iterator<String> it = props.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				String value = props.get(name);
				// Keys over 16 and values over 127 characters are truncated, so two long keys
				// sharing their first 16 characters collide.
				checkField(ps, 2, name, MAX_KEY_LENGTH);
				checkField(ps, 3, value, MAX_VALUE_LENGTH);
				//Dont' let SQL errors (attribute too long, or duplicate key
				//cause everything to fail.
				try {
					ps.executeUpdate();
				} catch (Exception ex) {
					anError = ex;
				}
			}
		} finally {
			release(conn, ps, null);
		}
		if (anError != null) {
			throw anError;
		}
	}

	/**
	 * Removes a group of searchable keys associated with a given stream
	 * 
	 * @param topicid
	 *            is the id of the topic to which the stream belongs
	 * @param noticeid
	 *            is the id of the notice to retrieve
	 */
	protected void _removeSearchKeys(int topicid, int noticeid) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_DELETE_TOPICMESSAGE_ATTRIB);
			ps.setInt(1, noticeid);
			ps.executeUpdate();
		} finally {
			release(conn, ps, null);
		}
	}
}
