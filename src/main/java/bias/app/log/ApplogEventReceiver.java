/*
 * Callback through which the getEvents queries hand over their results, since those methods return
 * nothing.
 */
package bias.app.log;

/**
 * Receives the events of a log query, one call per event.
 */
public interface ApplogEventReceiver
{
    public void receive(ApplicationEvent event);
}
