/*
 * Writes application log entries as database rows through the user-log service it extends, and
 * reads them back through that service's event query. The info, warning and critical methods map
 * to numeric levels and call the three-argument log. error joins sender and context and calls the
 * four-argument log, passing the stack trace as bytes. Write failures are swallowed, so these
 * methods never throw to the caller, and debug bypasses the database entirely.
 */
package com.caldelin.bias.impl;

import bias.app.log.ApplicationLogger;
import bias.app.log.ApplogEventReceiver;

import com.vaultagemedia.apputils.StackTrace;
import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.util.Date;

public class ApplicationLoggerDBImpl extends UserLogServiceDBImpl
                      implements ApplicationLogger 
{
  private static final long serialVersionUID = 1L;

  public static final String APP_USER_NAME = "";

  /**
   * Numeric levels stored in the level column; the generic log method dispatches on these, and any
   * other value is treated as debug.
   */
  public static final int LVL_DEBUG    = 0;
  public static final int LVL_INFO     = 1;
  public static final int LVL_WARNING  = 2;
  public static final int LVL_CRITICAL = 3;  

  public ApplicationLoggerDBImpl()
  {
    super();
  }
	
  @Override
  public void error(Object sender, Throwable ex, Object context)
  {
    // Sender and context are joined by a colon through string conversion, so a null context
    // becomes the text null.
    String errentry = sender+":"+context;    
    try{
    // Errors are stored at warning level, not critical.
    log("err", errentry, LVL_WARNING, StackTrace.toString(ex));
    }
    catch(Exception e)
    {
    }
  }

  @Override
  public void getEvents(String category,
             Date from,
             Date to,
             ApplogEventReceiver receiver) throws Exception
  {
    // Reads events recorded under the application user name, the same value every log call writes
    // as parameter 3.
    this.getEvents(APP_USER_NAME,category,from,to,receiver);
  }

  public void log(String event,
                  Object extrainfo, 
                  int level) throws Exception
  {
    PooledConnection pc = this.getConnection();
    PreparedStatement ps = null;
    try
    {
      ps = pc.prepareStatement(SQL.LOG_EVENT);
      ps.setString(1, getName());
      // The timestamp is in milliseconds from the application's clock.
      pc.setLong(ps, 2, this.getApplication().getClock().currentTimeMillis());
      ps.setString(3, APP_USER_NAME);
      checkField(ps,4,event == null ? null : event.toLowerCase(),32); // stored lower-cased, as looked up
      checkField(ps,5,extrainfo,256);
      ps.setInt(6,level);
      ps.executeUpdate();
    }
    finally
    {
      release(pc,ps,null);
    }
  }

  public void log(String event,
                  Object info, 
                  int level,
                  String extrainfo) throws Exception
  {
    PooledConnection pc = this.getConnection();
    PreparedStatement ps = null;
    try
    {
      // Uses the error statement, which takes a seventh parameter for the extra bytes beyond the
      // six it shares with SQL.LOG_EVENT.
      ps = pc.prepareStatement(SQL.ERROR_EVENT);
      ps.setString(1, getName());
      pc.setLong(ps, 2, getApplication().getClock().currentTimeMillis());
      ps.setString(3, APP_USER_NAME);
      checkField(ps,4,event == null ? null : event.toLowerCase(),32); // stored lower-cased, as looked up
      checkField(ps,5,info,256);
      ps.setInt(6,level);
      // extrainfo must not be null here; it is stored as bytes in the platform default charset.
      ps.setBytes(7,extrainfo.getBytes());
      ps.executeUpdate();
    }
    finally
    {
      release(pc,ps,null);
    }
  }

  @Override
  public void critical(Object sender, String category, String message)
  {
    try
    {
      this.log(category, message, LVL_CRITICAL);
    }
    catch(Exception e)
    {
    }
  }

  @Override
  public void warning(Object sender, String category, String message)
  {
    try
    {
      this.log(category, message, LVL_WARNING);
    }
    catch(Exception e)
    {
    }
  }

  @Override
  public void info(Object sender, String category, String message)
  {
    try
    {
      this.log(category, message, LVL_INFO);
    }
    catch(Exception e)
    {
    }    
  }

  @Override
  public void debug(Object sender, String message)
  {
    // Debug output never reaches the database: it prints the application name, sender and message
    // to standard output.
    StringBuffer sb = new StringBuffer();      
    sb.append(getApplication().getName());
    sb.append(':');
    sb.append(sender);
    sb.append(": ");
    sb.append(message);
    System.out.println(sb.toString());      
  }
  
  @Override
  public void log(int level, Object sender,
                  String category, Object message, Throwable exception)
  {
    String msg = null;
    
    if(message!=null)
    {
      msg = message.toString();
    }
    
    // Level 0 (LVL_DEBUG) and any unknown level fall to the default branch and only print through
    // debug.
    switch(level)
    {
      case LVL_INFO:
      {
        this.info(sender, category, msg);
      }
      break;
      case LVL_WARNING:
      {
        this.warning(sender, category, msg);
      }
      break;
      case LVL_CRITICAL:
      {
        this.critical(sender, category, msg);
      }
      break;
      default:  
      {
        this.debug(sender, msg);
      }
    }
    
    // An exception is logged as a separate error entry after the level entry, with the original
    // message object as context.
    if(exception!=null)
    {
      this.error(sender,exception,message);
    }  
  }
}
