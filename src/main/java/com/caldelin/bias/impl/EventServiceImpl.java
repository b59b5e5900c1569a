package com.caldelin.bias.impl;

import bias.app.events.Event;
import bias.app.events.EventService;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EventService implementation class
 */
public class EventServiceImpl extends BasicContentDB implements
		EventService {

	/**
	 * Automatically generated version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The event manager that all events will be handed off to. It is shared
	 * by all instances of this service.
	 */
	private static EventManager manager = null;
	
	/**
	 * This database table topics topic id
	 */
	private int topicid;

	
	/**
	 * Construct the EventServiceImpl with prefix "evt"
	 */
	public EventServiceImpl() {
		super("evt");
	}

	
	/**
	 * Called by BIAS when the service is initialised at startup
	 */
	@Override
	public void init() throws Throwable {
		super.init();
		try {
			// The "events" topic is created on first start when it cannot be found.
			topicid = super._getTopicId("events");
		} catch (Exception ex) {
			topicid = (int)super._createTopic("events", "BIAS event management service - DO NOT DELETE", null, null);
		}
		// One manager thread is shared by all instances and started by the first; every instance
		// then registers with it.
		if (manager == null) {
			manager = new EventManager();
			manager.start();
		}
		manager.register(this);
	}
	
	/**
	 * Register a new event for all BIAS to execute at the defined time.
	 * @param date The time to execute the event at
	 * @param event The event to execute
	 * @param userName The user associated with this event
	 * @return The id of the event
	 * @throws Exception if any error occurs during configuration storage
	 */
	@Override
	public synchronized int register(Date date, Event event, String userName) throws Exception {
		// The class name is stored as the notice name so getEvents can rebuild the event
		// reflectively. That class needs a public no-argument constructor.
		int result = (int)super._createNotice(userName,date,event.getClass().getName(), event.getDescription(), topicid);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Params are written with store into extra data and read back with load in getEvent and
		// getEvents.
		event.getParams().store(bos,"");
		super._updateExtraData(topicid,result,bos.toByteArray());
		bos.close();
		return result;
	}


	/**
	 * Remove the event assoicated with the supplied id
	 * @param id The event to remove at the defined time.
	 * @throws Exception if any error occurs during configuration storage
	 */
	@Override
	public synchronized void remove(int id) throws Exception {
		super._deleteNotice(topicid, id);
	}


	/**
	 * Update the supplied event
	 * @param event The event to update. Note the id must be valid.
	 * @param userName The username associated with this event
	 * @throws Exception if any error occurs during configuration storage
	 */
	@Override
	public synchronized void update(Event event, String userName) throws Exception {
		// Rewrites name, time and description under the event's existing id, then replaces its
		// params.
		super._updateNotice(event.getId(),userName,event.getTime(),event.getClass().getName(),event.getDescription(),topicid);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		event.getParams().store(bos,"");
		super._updateExtraData(topicid,event.getId(),bos.toByteArray());
		bos.close();
	}


	/**
	 * Get the event associated with the supplied id
	 * @param id The id of the event to get
	 * @return The event with the supplied id
	 * @throws Exception if any error occurs during configuration storage
	 */
	@Override
	public synchronized Event getEvent(int id) throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_EVENT);
			ps.setString(1,getType());
			ps.setInt(2,id);
			rs = ps.executeQuery();
			if (rs.next()) {
				// A plain Event is built here, not the stored class, unlike getEvents.
				Event result = new Event();
				result.setId(id);
				// The time column is read as epoch milliseconds.
				result.setTime(new Date(rs.getLong(1)));
				result.setApplication(getApplication());
				result.setDescription(rs.getString(4));
				byte params[] = super._getExtraData(topicid,result.getId());
				ByteArrayInputStream bis = new ByteArrayInputStream(params);
				try {
					// Unreadable params leave the params empty; the event is still returned.
					result.getParams().load(bis);
				} catch (Exception ex) { }
				bis.close();
				return result;
			} else throw new Exception("Event not found: " +id);
		} finally {
			release(conn,ps,rs);
		}
	}


	/**
	 * Gets all events associated with this service
	 * @return All events associated with this service
	 * @throws Exception if any error occurs during configuration storage
	 */
	@Override
	public List<Event> getEvents() throws Exception {
		PooledConnection conn = super.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SQL.SQL_GET_EVENTS);
			ps.setString(1,getName());
			ps.setInt(2,topicid);
			rs = ps.executeQuery();
			List<Event> result = new ArrayList<Event>();
			while (rs.next()) {
				// Column 3 holds the class name written by register or update.
				Event event = (Event)Class.forName(rs.getString(3)).newInstance(); 
				event.setId(rs.getInt(1));
				event.setTime(new Date(rs.getLong(2)));
				event.setApplication(getApplication());
				event.setDescription(rs.getString(5));
				byte params[] = super._getExtraData(topicid,event.getId());
				ByteArrayInputStream bis = new ByteArrayInputStream(params);
				try {
					event.getParams().load(bis);
				} catch (Exception ex) { }
				bis.close();
				result.add(event);
			}
			return result;
		} finally {
			release(conn,ps,rs);
		}
	}

	/**
	 * Set the supplied event as complete
	 * @param eventid The id of the event
	 * @param exception The exception raised by the event, or null on success
	 * @throws Exception if any error occurs during configuration storage
	 */
	protected synchronized void setComplete(int eventid,Exception exception) throws Exception {
		// The event has run and is done, so it is removed; a failure is logged with the event id
		// as the message.
		if (exception != null) {
			super.log(exception, "" +eventid);
		}
		remove(eventid);
	}

	
}
