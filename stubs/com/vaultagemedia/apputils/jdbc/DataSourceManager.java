/* Stand-in for the outside library com.vaultagemedia.apputils.jdbc: only the members BIAS calls. */
package com.vaultagemedia.apputils.jdbc;

import bias.app.DatasourceNotExistException;
import bias.app.ThrowBIASException;

import com.vaultagemedia.apputils.logging.Log;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered datasources, by name. A name is either a datasource of its own or a link to
 * another name.
 */
public class DataSourceManager
{
    private static final Map<String, JdbcManager> datasources = new HashMap<String, JdbcManager>();
    private static final Map<String, String> links = new HashMap<String, String>();
    private static Log log = null;

    private DataSourceManager()
    {
    }

    /**
     * Sets where the datasources write their log lines; null for no log.
     */
    public static void setLog(Log value)
    {
        log = value;
    }

    static void log(String message)
    {
        Log l = log;
        if (l != null)
        {
            l.log(message);
        }
    }

    /**
     * Registers a datasource under its name. A datasource registered before under that name is
     * replaced, and its idle connections are closed.
     */
    public static void addJdbc(JdbcManager jdbc)
    {
        JdbcManager old;
        synchronized (datasources)
        {
            links.remove(jdbc.getName());
            old = datasources.put(jdbc.getName(), jdbc);
        }
        if (old != null && old != jdbc)
        {
            old.closeIdle();
        }
    }

    /**
     * Makes alias another name for the datasource named target. The target is looked up when the
     * alias is used, so it may itself be a link.
     */
    public static void addJdbcLink(String alias, String target)
    {
        synchronized (datasources)
        {
            links.put(alias, target);
        }
    }

    /**
     * Finds the datasource of a name, following links.
     *
     * @throws DatasourceNotExistException if the name leads to no datasource.
     */
    public static JdbcManager getJdbc(String alias) throws DatasourceNotExistException
    {
        JdbcManager result = null;
        synchronized (datasources)
        {
            String name = alias;
            // A chain longer than the number of links is a loop.
            for (int i = 0; name != null && i <= links.size(); i++)
            {
                result = datasources.get(name);
                if (result != null || !links.containsKey(name))
                {
                    break;
                }
                name = links.get(name);
            }
        }
        if (result == null)
        {
            ThrowBIASException.datasourceDoesNotExist(alias);
        }
        return result;
    }

    /**
     * Lends out a connection of the named datasource.
     *
     * @param sender the object asking, for the log.
     * @param alias the datasource name or link.
     * @throws DatasourceNotExistException if the name leads to no datasource.
     * @throws SQLException if no connection can be opened.
     */
    public static PooledConnection get(Object sender, String alias) throws DatasourceNotExistException, SQLException
    {
        return getJdbc(alias).get(sender);
    }

    /**
     * Closes the result set, then the statement, then gives the connection back to its pool. Any
     * of them may be null. Errors are logged, not thrown.
     */
    public static void release(PooledConnection pc, PreparedStatement ps, ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch (Exception ex)
            {
                log("release: " + ex);
            }
        }
        if (ps != null)
        {
            try
            {
                ps.close();
            }
            catch (Exception ex)
            {
                log("release: " + ex);
            }
        }
        if (pc != null)
        {
            try
            {
                pc.release();
            }
            catch (Exception ex)
            {
                log("release: " + ex);
            }
        }
    }

    /**
     * Opens a connection to every registered datasource.
     *
     * @param report true to write each datasource tested to the log.
     * @throws SQLException from the first datasource that cannot be reached.
     */
    public static void test(boolean report) throws SQLException
    {
        List<JdbcManager> all;
        synchronized (datasources)
        {
            all = new ArrayList<JdbcManager>(datasources.values());
        }
        for (JdbcManager jdbc : all)
        {
            try
            {
                jdbc.test();
            }
            catch (SQLException ex)
            {
                log("test " + jdbc + ": " + ex.getMessage());
                throw ex;
            }
            if (report)
            {
                log("test " + jdbc + ": ok");
            }
        }
    }
}
