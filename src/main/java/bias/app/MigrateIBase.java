/*
 * Migration step that, when the logonservice datasource is Interbase, creates the system_params
 * table and seeds one row, returning true; any other database type changes nothing and returns
 * false. BIAS.init loads it by class name and ignores anything it throws.
 */
package bias.app;

import com.vaultagemedia.apputils.jdbc.DataSourceManager;
import com.vaultagemedia.apputils.jdbc.JdbcManager;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;

/**
 * Creates the system_params table on Interbase databases.
 */


public class MigrateIBase implements BIAS.BIASMigration
{

    public String toString()
    {
        return "Interbase version";
    }

    public boolean migrate () throws Exception
    {
        JdbcManager jdbc = DataSourceManager.getJdbc("logonservice");
        if (jdbc.getDBType() == JdbcManager.DBTYPE.interbase)
        {
            PooledConnection pc = jdbc.get(null);
            try
            {
                PreparedStatement ps = pc.prepareStatement("CREATE TABLE system_params (param_name VARCHAR(32) NOT NULL, param_value VARCHAR(255))");
                try
                {
                    ps.execute();
                } finally
                {
                    ps.close();
                }

                // Runs only if the create above succeeded, since an exception there skips it.
                PreparedStatement ps2 = pc.prepareStatement("INSERT INTO system_params VALUES ('gen_dummy', '-1')");
                try
                {
                    ps2.executeUpdate();
                } finally
                {
                    ps2.close();
                }
            } finally
            {
                // Returns the connection to the pool even when either statement throws.
                DataSourceManager.release(pc, null, null);
            }
            return true;
        }
        return false;
    }
}
