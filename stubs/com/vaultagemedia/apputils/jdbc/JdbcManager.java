/* Stand-in for the outside library com.vaultagemedia.apputils.jdbc: only the members BIAS calls. */
package com.vaultagemedia.apputils.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * One datasource: where its database is and a pool of open connections to it. A connection is
 * lent out to one caller at a time; a caller may hold several at once. There is no upper limit.
 */
public class JdbcManager
{
    /**
     * The database types, named as the configuration names them.
     */
    public enum DBTYPE
    {
        interbase,
        postgresql
    }

    private final String name;
    private final DBTYPE type;
    private final String driver;
    private final String address;
    private final String username;
    private final String password;
    private final long timeout;
    private final boolean autoCommit;

    /** connections that are open and not lent out */
    private final LinkedList<PooledConnection> idle = new LinkedList<PooledConnection>();

    /**
     * @param name the datasource name.
     * @param description free text.
     * @param type the database type.
     * @param driver the JDBC driver class, loaded before the first connection.
     * @param address the JDBC URL.
     * @param username the database user.
     * @param password the database password.
     * @param timeout milliseconds a connection may stay unused in the pool before it is closed.
     * @param autoCommit the auto-commit mode of every connection.
     */
    public JdbcManager(String name, String description, DBTYPE type, String driver, String address,
                       String username, String password, long timeout, boolean autoCommit)
    {
        this.name = name;
        this.type = type;
        this.driver = driver;
        this.address = address;
        this.username = username;
        this.password = password;
        this.timeout = timeout;
        this.autoCommit = autoCommit;
    }

    public String getName()
    {
        return name;
    }

    public DBTYPE getDBType()
    {
        return type;
    }

    /**
     * Lends out a connection: an idle one from the pool, or else a new one.
     *
     * @param sender the object asking, for the log.
     * @return a connection, to be given back through DataSourceManager.release.
     * @throws SQLException if no connection can be opened.
     */
    public PooledConnection get(Object sender) throws SQLException
    {
        long now = System.currentTimeMillis();
        while (true)
        {
            PooledConnection pc;
            synchronized (idle)
            {
                pc = idle.poll();
            }
            if (pc == null)
            {
                break;
            }
            // Connections left unused too long, or closed by a failure, are dropped.
            if (now - pc.getLastUsed() <= timeout && !pc.getConnection().isClosed())
            {
                return pc;
            }
            pc.closeConnection();
        }
        DataSourceManager.log("datasource " + name + ": new connection for " + sender);
        return new PooledConnection(this, connect());
    }

    /**
     * Opens a new physical connection.
     */
    Connection connect() throws SQLException
    {
        if (driver != null)
        {
            try
            {
                Class.forName(driver);
            }
            catch (ClassNotFoundException ex)
            {
                throw new SQLException("datasource " + name + ": JDBC driver " + driver + " not found", ex);
            }
        }
        Connection connection = DriverManager.getConnection(address, username, password);
        connection.setAutoCommit(autoCommit);
        return connection;
    }

    /**
     * Takes a lent connection back into the pool.
     */
    void release(PooledConnection pc)
    {
        pc.setLastUsed(System.currentTimeMillis());
        synchronized (idle)
        {
            idle.add(pc);
        }
    }

    /**
     * Closes the connections in the pool.
     */
    void closeIdle()
    {
        synchronized (idle)
        {
            for (PooledConnection pc : idle)
            {
                pc.closeConnection();
            }
            idle.clear();
        }
    }

    /**
     * Opens a new connection and closes it again.
     *
     * @throws SQLException if the database cannot be reached.
     */
    void test() throws SQLException
    {
        connect().close();
    }

    public String toString()
    {
        return name + " (" + type + ", " + address + ")";
    }
}
