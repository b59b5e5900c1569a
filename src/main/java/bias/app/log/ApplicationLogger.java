/*
 * Contract of an application's event log. Events are recorded at four levels, either through the
 * per-level methods or through the general log method, and are read back per category and time
 * window through a receiver callback.
 */
package bias.app.log;

import bias.app.PlainApplication;

import java.io.Serializable;
import java.util.Date;

/**
 * The event log of an application. Application.init calls setApplication before init on the
 * implementation. Levels: 0 debug, 1 info, 2 warning, 3 critical.
 */
public interface ApplicationLogger extends Serializable
{
    public void setApplication(PlainApplication value);

    public void init() throws Throwable;

    public void error(Object sender, Throwable ex, Object context);

    public void critical(Object sender, String category, String message);

    public void warning(Object sender, String category, String message);

    public void info(Object sender, String category, String message);

    /**
     * Written to standard output only.
     */
    public void debug(Object sender, String message);

    /**
     * Takes the level on the same 0 to 3 scale as the named methods, but accepts the message as
     * any Object and takes a throwable as well.
     */
    public void log(int level, Object sender, String category, Object message, Throwable exception);

    /**
     * Passes the events of the category (null for all) from (inclusive) to (exclusive) to the
     * receiver. Null dates do not limit.
     */
    public void getEvents(String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception;
}
