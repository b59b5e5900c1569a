package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.ThrowBIASException;

import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The superclass of all services that use JDBC to access a database. Provides
 * method for managing the JDBC resources (connections, etc) in a safe manner.
 */
public class BasicJdbcService extends ServiceImplBase {

  private String m_DBAlias = null;

  /**
   * The implementation can specify the database alias to connect to in order
   * to use JDBC. This property must be set (in the implementation's init()
   * method) before any JDBC connections are retrieved.
   */
  protected void setDBAlias(String value) {
    // Must be set before the first getConnection call, because every connection is looked up by
    // this alias.
    m_DBAlias = value;
  }

  protected String getDBAlias() {
    return m_DBAlias;
  }

  /**
   * Retrieves a JDBC connection from the BIAS JDBC connection pool
   * 
   * @see PooledConnection
   */
  protected PooledConnection getConnection() throws Exception {
    return DataSourceManager.get(this, m_DBAlias);
  }

  protected void release(PooledConnection conn, PreparedStatement ps, ResultSet rs) {
    DataSourceManager.release(conn, ps, rs);
  }

  protected void dbNull(PreparedStatement ps, int paramid, String value) throws SQLException {
    if (value == null) {
      // A null value is written as a single space instead of SQL NULL.
      ps.setString(paramid, " ");
    } else {
      ps.setString(paramid, value);
    }
  }

  /**
   * Takes a fieldvalue and sets it at the database and makes sure it does not
   * break the maximum length.
   * 
   * @param ps
   *          the prepared statement to set the field on
   * @param fieldid
   *          the index in the prepared statement for setting the field
   * @param fieldValue
   *          the value to set at the database. This can be null
   * @param maxlength
   *          the maximum length for the field as defined in the corresponding
   *          column in the database
   */
  protected void checkField(PreparedStatement ps, int fieldid, Object fieldValue, int maxlength) throws Exception {
    String f = null;
    if (fieldValue == null) {
      // Null becomes an empty string; over-long text is cut, e.g. 40 characters with maxlength 32
      // keep the first 32.
      f = "";
    } else {
      f = fieldValue.toString();
      // Also guards a toString that returns null.
      if (f == null) {
        f = "";
      }
    }
    if (f.length() > maxlength) {
      f = f.substring(0, maxlength);
    }
    ps.setString(fieldid, f);
  }

  /**
   * Asserts that the given value is not null.
   */
  protected void notNull(String name, Object value) throws NullPointerException {
  	ThrowBIASException.assertNotNull(this, value, name);
  }
  
  protected void debug(String name) {
    getApplication().getLogger().debug(this, name);
  }
  
  public String getName() {
    // The application name, which BasicContentDB binds to scope its rows to one application.
    return super.getApplication().getName();
  }
}
