/* Stand-in for the outside library com.vaultagemedia.apputils.jdbc: only the members BIAS calls. */
package com.vaultagemedia.apputils.jdbc;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;

/**
 * One database connection lent out by a datasource's pool. Give it back through
 * DataSourceManager.release.
 */
public class PooledConnection
{
    private final JdbcManager manager;
    private final Connection connection;
    private long lastUsed;

    PooledConnection(JdbcManager manager, Connection connection)
    {
        this.manager = manager;
        this.connection = connection;
        this.lastUsed = System.currentTimeMillis();
    }

    Connection getConnection()
    {
        return connection;
    }

    long getLastUsed()
    {
        return lastUsed;
    }

    void setLastUsed(long value)
    {
        lastUsed = value;
    }

    void release()
    {
        manager.release(this);
    }

    void closeConnection()
    {
        try
        {
            connection.close();
        }
        catch (SQLException ex)
        {
            DataSourceManager.log("close " + manager + ": " + ex.getMessage());
        }
    }

    /**
     * @return the driver's own statement for the SQL.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return connection.prepareStatement(sql);
    }

    /**
     * Runs an update with the parameters bound in order. On PostgreSQL strings are sent untyped,
     * so the database converts them to the type of their column (a number given as a string
     * goes into a numeric column).
     *
     * @return the update count.
     */
    public int execUpdate(String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        try
        {
            for (int i = 0; i < params.length; i++)
            {
                Object value = params[i];
                if (manager.getDBType() == JdbcManager.DBTYPE.postgresql && (value == null || value instanceof String))
                {
                    ps.setObject(i + 1, value, Types.OTHER);
                }
                else
                {
                    ps.setObject(i + 1, value);
                }
            }
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * Takes the next value of a generator (on PostgreSQL: the sequence of that name).
     */
    public long GEN_ID(String generator) throws SQLException
    {
        PreparedStatement ps;
        if (manager.getDBType() == JdbcManager.DBTYPE.interbase)
        {
            // A generator name is an identifier, which cannot be a parameter.
            ps = connection.prepareStatement("SELECT GEN_ID(" + generator + ", 1) FROM RDB$DATABASE");
        }
        else
        {
            ps = connection.prepareStatement("SELECT nextval(?)");
            ps.setString(1, generator);
        }
        try
        {
            ResultSet rs = ps.executeQuery();
            try
            {
                rs.next();
                return rs.getLong(1);
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * Binds a long, e.g. a time in milliseconds.
     */
    public void setLong(PreparedStatement ps, int index, long value) throws SQLException
    {
        ps.setLong(index, value);
    }

    /**
     * Binds a large value: a byte[] as its bytes, a collection as its elements joined by ","
     * and null as SQL NULL. A binary column gets bytes, any other column text; bytes become text
     * in the platform charset, as String.getBytes() made them.
     */
    public void setBlob(PreparedStatement ps, int index, Object value) throws SQLException
    {
        if (value == null)
        {
            ps.setNull(index, manager.getDBType() == JdbcManager.DBTYPE.postgresql ? Types.OTHER : Types.BLOB);
            return;
        }
        byte[] bytes = null;
        String text = null;
        if (value instanceof byte[])
        {
            bytes = (byte[])value;
        }
        else if (value instanceof Collection)
        {
            StringBuilder sb = new StringBuilder();
            for (Object element : (Collection<?>)value)
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(element);
            }
            text = sb.toString();
        }
        else
        {
            text = value.toString();
        }
        ParameterMetaData meta = ps.getParameterMetaData();
        if (isBinary(meta.getParameterType(index)))
        {
            ps.setBytes(index, bytes != null ? bytes : text.getBytes());
        }
        else
        {
            ps.setString(index, text != null ? text : new String(bytes));
        }
    }

    /**
     * Reads a large value as text: a binary column is decoded in the platform charset.
     *
     * @return the text, or null for SQL NULL.
     */
    public String getBlobAsString(ResultSet rs, int column) throws SQLException
    {
        if (isBinary(rs.getMetaData().getColumnType(column)))
        {
            byte[] bytes = rs.getBytes(column);
            return bytes == null ? null : new String(bytes);
        }
        return rs.getString(column);
    }

    private static boolean isBinary(int sqlType)
    {
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY
            || sqlType == Types.BLOB;
    }
}
