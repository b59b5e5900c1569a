package bias.app.events;

import bias.app.BIASService;

import java.util.Date;

/**
 * Event Service. Registered events are run by the service at their time.
 *
 */
public interface EventService extends BIASService
{

	/**
	 * Register an event to run at the given time, on behalf of the named user.
	 * @return the id of the event
	 */
	public int register(Date date, Event event, String user) throws Exception;

	/**
	 * Remove the event with the given id.
	 */
	public void remove(int id) throws Exception;

	/**
	 * Update a registered event; its id must be valid.
	 */
	public void update(Event event, String user) throws Exception;

	/**
	 * Get the event with the given id.
	 */
	public Event getEvent(int id) throws Exception;

	/**
	 * Get all registered events.
	 */
	public java.util.List<Event> getEvents() throws Exception;

}
