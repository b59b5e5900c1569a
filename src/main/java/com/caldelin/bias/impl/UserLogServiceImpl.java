/*
 * Appends user events as text lines to a file in the resource directory and answers queries by
 * reading the whole file again. init opens the file and must run before log, which writes one
 * LogIO-formatted line at level 1 and flushes it. getEvents parses each line with
 * ApplicationLoggerImpl.interpret and passes matching events to the receiver; countEvents counts
 * them with a _LogCounter. The UserList overloads run the single-sender query once per user.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.log.ApplicationEvent;
import bias.app.log.ApplogEventReceiver;
import bias.app.log.LogIO;
import bias.app.log.UserLogService;
import bias.security.User;
import bias.security.UserList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Date;

public class UserLogServiceImpl extends ServiceImplBase implements UserLogService
{

	private static final long serialVersionUID = 1L;
	public static String USER_LOG="userlog.log";
	
	private String logfile;
	private FileOutputStream fos;
	private PrintWriter pw;
	
	public void init() throws Throwable
	{
		super.init();
		logfile=getApplication().getConfiguration().getResourceDir()+"/"+USER_LOG;
		// Opened in append mode, so events from earlier runs stay in the file.
		fos=new FileOutputStream(logfile,true);
		pw=new PrintWriter(fos);
	}
	
	public void cleanup()
	{
		try
		{
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			
		}
	}

	public void remove() throws Exception
	{
		// The stream is closed first, so the file is not held open while it is deleted.
		cleanup();
		File f = new File(logfile);
		f.delete();
	}

	public synchronized void log(User user, String event, Object extrainfo) throws Exception
	{
		pw.println(LogIO.format(getApplication().getClock().getTime(),user.getName(), event, 1, extrainfo));
		pw.flush();
	}
	
	
	
	public void getEvents(UserList sender, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception
	{
		for (int i=0; i<sender.size(); i++)
		{
			getEvents(sender.get(i).getName(),category,from,to,receiver);
		}
	}

	public int countEvents(UserList sender, String category, Date from, Date to) throws Exception
	{
		int sum=0;
		for (int i=0; i<sender.size(); i++)
		{
			// A user listed twice is counted twice, as each entry runs its own scan of the file.
			sum+=countEvents(sender.get(i).getName(),category,from,to);
		}
		return sum;
	}
	
	public void getEvents(String sender, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception
	{
		FileReader fis=new FileReader(logfile);
		LineNumberReader lnr=new LineNumberReader(fis);
		if (category!=null) category=category.toLowerCase();
		if (sender!=null) sender=sender.toLowerCase();
		// Missing bounds default to the epoch and the clock's current time; from is inclusive and
		// to exclusive.
		if (from==null) from=new Date(0);
		if (to==null) to=getApplication().getClock().getTime();
		try
		{				
			while (lnr.ready())
			{
				try
				{
					// A line that fails to parse, or throws while being matched, is skipped so one
					// bad line does not end the scan.
					ApplicationEvent evt=interpret(lnr.readLine());
					if (pass(sender,evt.getSender()) && pass(category,evt.getCategory())
							&& evt.getTime().getTime()>=from.getTime() && evt.getTime().getTime()<to.getTime())
					{
						receiver.receive(evt);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		finally
		{
			fis.close();
		}
	}
	
	class _LogCounter implements ApplogEventReceiver
	{
		public int sum=0;
		
		public void receive(ApplicationEvent event)
		{
			sum++;
		}
	}
	
	public int countEvents(String sender, String category, Date from, Date to) throws Exception
	{
		_LogCounter receiver=new _LogCounter();
		getEvents(sender,category,from,to,receiver);
		return receiver.sum;
	}
	
	private boolean pass(String compare, String result)
	{
		// A null filter matches every event; otherwise the stored value must equal the lower-cased
		// filter exactly.
		if (compare==null) return true;
		return result.equals(compare);
	}
	
	private static ApplicationEvent interpret(String line) throws Exception
	{
		return ApplicationLoggerImpl.interpret(line);		
	}
}
