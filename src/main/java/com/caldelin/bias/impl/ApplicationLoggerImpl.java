/*
 * Appends log entries as formatted XML lines to log.log in the application's resource directory,
 * and answers event queries by scanning that file. init must run before any logging, since it
 * opens the stream and sets the path that both writing and reading use. Every level method funnels
 * into the private log, which stamps the entry with the application clock's time and flushes after
 * each line. Reading parses each line back into an ApplicationEvent and filters it by category and
 * time range.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.log.ApplicationEvent;
import bias.app.log.ApplicationLogger;
import bias.app.log.ApplogEventReceiver;
import bias.app.log.LogIO;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

public class ApplicationLoggerImpl extends ServiceImplBase
                                   implements ApplicationLogger
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Opened in init in append mode, so entries from earlier runs are kept.
   */
  private PrintStream out;
  private String logfile = null;
  
  public ApplicationLoggerImpl()
  {
    super();
  }
  
  @Override
  public void init() throws Throwable
  {
    super.init();
    
    logfile = getApplication().getConfiguration().getResourceDir()+"/log.log";
    
    out = new PrintStream(new FileOutputStream(logfile, true));
  }
	
  private void log(Object sender, String category, 
                    String message, int level)
  {   
    // Each entry is written as one line, which getEvents relies on when it reads the file line by
    // line.
    String entry = LogIO.formatXML(this.getApplication().getClock().getTime(), 
                              sender, category, level, message, null);    
    out.println(entry);
    out.flush();
  }
  
  private String getStackTrace(Throwable th)
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // printStackTrace writes into the in-memory buffer; flush must happen before toString, or
      // buffered text would be missing.
      PrintWriter pw = new PrintWriter(bos);
      th.printStackTrace(pw);
      pw.flush();
      String result = bos.toString();
      bos.close();
      return result;
    }
    catch(Exception ex)
    {
      return "";
    }
  }
  
  @Override
  public void error(Object sender, Throwable ex, Object context)
  {
    StringBuffer errentry = new StringBuffer();
    if(context!=null)
    {
      errentry.append(context.toString());
    }
    errentry.append("<err name=\"");
    errentry.append(ex.getClass().getName());
    errentry.append("\">");
    errentry.append(getStackTrace(ex));
    errentry.append("</err>");
    // Errors are written at level 1, the same level info uses.
    log(sender,"err",errentry.toString(), 1);
  }
  
  @Override
  public void critical(Object sender, String category, String message)
  {
    log(sender,category, message, 3);
  }

  @Override
  public void warning(Object sender, String category, String message)
  {
    log(sender,category, message, 2);
  }

  @Override
  public void info(Object sender, String category, String message)
  {
    log(sender,category, message, 1);
  }

  @Override
  public void debug(Object sender, String message)
  {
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
    
    switch(level)
    {
      // Levels 1 to 3 are info, warning and critical; anything else, including 0, only prints to
      // standard output.
      case 1:
      {
        this.info(sender, category, msg);
      }
      break;
      case 2:
      {
        this.warning(sender, category, msg);
      }
      break;
      case 3:
      {
        this.critical(sender, category, msg);
      }
      break;
      default:  
      {
        this.debug(sender, msg);
      }
    }
    
    if(exception!=null)
    {
      this.error(sender,exception,message);
    }  
  }
  
  @Override
  public void getEvents(String category, Date from, Date to, 
                        ApplogEventReceiver receiver) throws Exception
  {
    FileReader fis = new FileReader(logfile);
    LineNumberReader lnr = new LineNumberReader(fis);
    
    // Missing bounds become the widest range, from the epoch to the current clock time; the range
    // includes from and excludes to.
    if(category!=null) category = category.toLowerCase();
    if(from==null) from = new Date(0L);
    if(to==null) to = this.getApplication().getClock().getTime();
    
    try
    {
      while(lnr.ready())
      {
        // Any exception for a line, including one thrown by the receiver, skips just that line and
        // the scan continues.
        try{
          ApplicationEvent evt = interpret(lnr.readLine());
          
          if(pass(category,evt.getCategory()))
          {
            if( evt.getTime().getTime()>=from.getTime() &&
                evt.getTime().getTime()<to.getTime())
            {
              receiver.receive(evt);
            }
          }
        }catch(Exception e){
        }
      }
    }
    finally
    {
      fis.close();
    }  
  }
  
  private boolean pass(String compare, String result)
  {
    // A null category passes every event; otherwise the match is exact and case-sensitive against
    // the lower-cased query.
    if(compare==null) 
    {
      return true;
    }
    return result.equals(compare);
  }
  
  public static ApplicationEvent interpret(String line) throws Exception
  {
    return LogIO.interpret(line);
  }
}
