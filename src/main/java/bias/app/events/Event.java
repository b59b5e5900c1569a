/*
 * Carries an event's id, due time, description, application and settings. The event service runs
 * doEvent on it at its time, and a subclass reads its settings there through getParam.
 */
package bias.app.events;

import bias.app.Application;

import java.util.Date;
import java.util.Properties;

/**
 * A scheduled event. Subclasses do their work in doEvent and take their settings from the
 * params, which are stored with the event; they need a public no-argument constructor, as the
 * event service rebuilds them by class name.
 *
 */
public class Event
{
	private int id;
	private Date time;
	private String description;
	/**
	 * Null until setApplication is called.
	 */
	private Application application;
	/**
	 * Created once and never replaced, so changes made through getParams persist and getParam sees
	 * them.
	 */
	private Properties params = new Properties();

	public Event()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int value)
	{
		id = value;
	}

	/**
	 * Gets the time the event is due.
	 */
	public Date getTime()
	{
		return time;
	}

	public void setTime(Date value)
	{
		time = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	/**
	 * Gets the application the event runs in.
	 */
	public Application getApplication()
	{
		return application;
	}

	public void setApplication(Application value)
	{
		application = value;
	}

	/**
	 * Gets the settings of the event; never null, and changes made to it are kept.
	 */
	public Properties getParams()
	{
		return params;
	}

	/**
	 * Gets one setting of the event, or null when it is not set.
	 */
	public String getParam(String name)
	{
		// Properties.getProperty also looks in any defaults of the Properties, and returns null
		// for a key whose value is not a String.
		return params.getProperty(name);
	}

	/**
	 * Runs the event. This event does nothing; subclasses do their work here.
	 */
	public void doEvent() throws Exception
	{
	}
}
