/*
 * Stores per-user events as rows of the applog table and reads them back, with every row tagged by
 * this service's name as app_name. log inserts one row. getEvents and countEvents turn their
 * filters into a QryParams through makeParams, buildWhere writes the WHERE clause with
 * placeholders, and createStatement binds values in that same order. executeQuery then turns each
 * row into an ApplicationEvent for the receiver, oldest first. Each call takes its own pooled
 * connection and releases it in a finally block, so no connection is held between calls.
 */
package com.caldelin.bias.impl;

import bias.app.log.ApplicationEvent;
import bias.app.log.ApplogEventReceiver;
import bias.app.log.UserLogService;
import bias.security.User;
import bias.security.UserList;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class UserLogServiceDBImpl extends BasicJdbcService implements UserLogService
{
	private static final long serialVersionUID = 2L;
	
	public UserLogServiceDBImpl() {
		this.setDBAlias(SQL.DBALIAS_LOGSERVICE);
	}
	
	/**
	 * Nothing to release here: each method below opens and releases its own connection.
	 */
	public void cleanup()
	{        
	}

	/**
	 * Deletes all log entries of this application. 
	 */
	public void remove() throws Exception
	{
		PooledConnection pc=this.getConnection();
		try
		{
			pc.execUpdate(SQL.REMOVE_APP,getName());
		}
		finally
		{
			// No statement or result set was opened, so only the connection is handed back, even
			// when the delete throws.
			release(pc, null, null);
		}
	}

	/**
	 * Inserts an event into the log table
	 */
	public void log(User user, String event, Object extrainfo) throws Exception
	{
		// A missing user or user name drops the event without an error.
		if (user==null) return;
		if (user.getName()==null) return;
		PooledConnection pc=super.getConnection();
		PreparedStatement ps = null;
		try
		{
			ps = pc.prepareStatement(SQL.LOG_EVENT);
			ps.setString(1, getName());
			// Stored as epoch milliseconds from the application clock, the same unit
			// createStatement binds for the from and to filters.
			pc.setLong(ps, 2, getApplication().getClock().currentTimeMillis());
			ps.setString(3, user.getName());
			// The category is stored lower-cased, as the queries look it up.
			super.checkField(ps,4, event == null ? null : event.toLowerCase(), 32);;
			super.checkField(ps,5,extrainfo.toString(),256);
			ps.setInt(6, 0);
			
			ps.executeUpdate();
		}
		finally
		{
			release(pc, ps, null);
		}
		
	}

	/**
	 * Executes the query and calls the receiver for each event found 
	 */
	public void getEvents(String sender, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception
	{
		// The sender is wrapped in a one-element list, so the result equals the UserList overload
		// called with that single user.
		getEvents(createList(sender),category,from,to,receiver);
	}
	
	/**
	 * Executes the query and calls the receiver for each event found 
	 */
	public void getEvents(UserList users, String category, Date from, Date to, ApplogEventReceiver receiver) throws Exception
	{
		PooledConnection pc=super.getConnection();
		PreparedStatement ps = null;
		try
		{
			QryParams params=makeParams(users,category,from,to);
			String query="SELECT * FROM applog "+buildWhere(params)+" ORDER BY logtime";
			ps = createStatement(pc, query, params);
			executeQuery(ps, receiver);
		}
		finally
		{
			release(pc, ps, null);
		}
	}
	
	/**
	 * Executes the query and returns the number of events in the log 
	 */
	public int countEvents(String sender, String category, Date from, Date to) throws Exception
	{
		return countEvents(createList(sender),category,from,to);
	}
	
	/**
	 * Executes the query and returns the number of events in the log
	 */
	public int countEvents(UserList users, String category, Date from, Date to) throws Exception
	{
		// An empty list returns 0 without a query, while getEvents with an empty list runs the IS
		// NOT NULL filter and reports every user's events.
		if (users.size()==0) return 0;
		PooledConnection pc=super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs=null;
		try
		{
			QryParams params=makeParams(users,category,from,to);
			String query="SELECT COUNT(*) FROM applog "+this.buildWhere(params);
			ps = this.createStatement(pc, query, params);
			rs=ps.executeQuery();
			// COUNT(*) normally yields one row; the check returns 0 instead of reading from a
			// missing row.
			if (!rs.next()) return 0;
			return rs.getInt(1);			
		}
		finally
		{
			release(pc, ps, rs);
		}

	}
	
	private void executeQuery(PreparedStatement ps, ApplogEventReceiver receiver) throws Exception
	{
		ResultSet rs=ps.executeQuery();
		try
			{
			while (rs.next())
			{
				ApplicationEvent event=new ApplicationEvent();
				event.setCategory(rs.getString("category"));
				event.setMessage(rs.getString("info"));
				event.setSender(rs.getString("user_name"));
				event.setTime(new Date(rs.getLong("logtime")));				
				try
					{
					// lv and extra_info share one try: if reading lv throws, extra info is left
					// unset too, and a null extra_info makes new String throw after the level is
					// set. The bytes decode with the platform default charset.
					event.setLevel(rs.getInt("lv"));
					event.setExtraInfo(new String(rs.getBytes("extra_info")));
				}
				catch (Exception e) {
					// level and extra info are optional; ignore if missing
				}
				receiver.receive(event);
			}
		}
		finally
		{
			rs.close();
		}
	}
	
	/**
	 * Binds the parameters in the same order as buildWhere adds the ?s.
	 */
	private PreparedStatement createStatement(PooledConnection pc, String query, QryParams params) throws Exception
	{
		// The app name takes index 1 and each present filter takes the next. Example: from set, to
		// unset, category "login" and two users bind from as 2, the category as 3 and the users as
		// 4 and 5.
		int id=1;
		PreparedStatement ps=pc.prepareStatement(query);
		ps.setString(id++, params.app_name);
		if (params.fromTime!=null)
		{
			pc.setLong(ps, id++, params.fromTime.getTime());
		}
		if (params.toTime!=null)
		{
			pc.setLong(ps, id++, params.toTime.getTime());
		}
		if (params.category!=null)
		{
			ps.setString(id++, params.category);			
		}
		for (int i=0; i<params.users.size(); i++)
		{
			ps.setString(id++, params.users.get(i).getName());
		}
		return ps;
	}
	
	protected final String buildWhere(QryParams params) throws Exception
	{
		StringBuilder query=new StringBuilder("WHERE app_name = ?");
		if (params.fromTime!=null) query.append(" AND logtime >= ?");
		if (params.toTime!=null) query.append(" AND logtime <= ?");
		if (params.category!=null) query.append(" AND category = ?");
		// A non-empty list becomes one bracketed OR group with one placeholder per user, e.g. two
		// users give "AND (user_name = ? OR user_name = ?)".
		if (params.users.size()>0)
		{
			query.append(" AND (user_name = ?");
			for (int i=1; i<params.users.size(); i++)
			{
				query.append(" OR user_name = ?");
			}
			query.append(")");
		}
		else
		{
			query.append(" AND user_name IS NOT NULL"); 
		}
		return query.toString();
	}
	
	/**
	 * Parameters of a log query.
	 */
	private class QryParams
	{
		String app_name;
		UserList users=new UserList();
		String category;
		Date fromTime;
		Date toTime;						
	}

	
	public String toString()
	{
		return "UserLogServiceDBImpl:"+getName();
	}
	
	private UserList createList(String sender)
	{
		User user= new User();
		user.setName(sender);
		UserList users=new UserList();	
		users.add(user);
		return users;
	}
	
	private QryParams makeParams(UserList senders, String category, Date fromTime, Date toTime)
	{
		QryParams result=new QryParams();
		result.app_name=getName();
        // An empty category means no category filter. Otherwise it is lowercased, as the log
        // methods store it.
        if (category!=null && category.length()==0) category=null;
		if (category!=null) result.category=category.toLowerCase();
		// Null entries are dropped, so a list holding only nulls reaches the IS NOT NULL filter in
		// buildWhere.
		for (int i=0; i<senders.size(); i++)
		{
			if (senders.get(i)!=null) result.users.add(senders.get(i));
		}
		result.fromTime=fromTime;
		result.toTime=toTime;
		return result;
	}
}
