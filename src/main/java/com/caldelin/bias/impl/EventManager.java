package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.events.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for managing events registered with BIAS. It simply wakes up the 
 * required services periodically, and executes the necessary call to get the 
 * events for the service and then fires a doEvent() method on the event. Based
 * on the exception returned, it calls a setComplete(eventid,exception) on the 
 * service for the appropriate action to be taken, ie. eg the service based on the
 * exception, and on the id of the event, can react and log the error or raise
 * an appropriate alarm.
 */
class EventManager extends Thread {
	
	/**
	 * List of registered event services
	 */
	private ArrayList<EventServiceImpl> list = new ArrayList<EventServiceImpl>();
	
	/**
	 * Time to sleep between polling runs in milliseconds
	 */
	private long sleepperiod = 10 * 1000 * 60;
	
	/**
	 * Construct the manager
	 */
	public EventManager() {
	}
	
	
	/**
	 * Call back registration interface for event services
	 * @param service The event service that needs to be registered
	 */
	public void register(EventServiceImpl service) {
		// Not synchronized, while run iterates the list from the manager thread.
		list.add(service);
	}
	
	/**
	 * Checks if the manager is running. 
	 * @return True if the manager is running and false otherwise
	 */
	public boolean isRunning() {
		// Always true, so the loop ends only when an exception leaves it.
		return true;
	}
	
	/**
	 * Main thread that fires off events
	 */
	@Override
	public void run() {
		try {
			while (isRunning()) {
				// Indexed loop, so services registered during a pass may be picked up in the same
				// pass.
				for (int i = 0; i < list.size(); i++) {
					EventServiceImpl service = list.get(i);
					try {
						List<Event> events = service.getEvents();
						int j = 0;
						while (j < events.size()) {
							Event event = events.get(j);
							// An event runs once its time has come; a later one waits for a later pass.
							if (event.getTime().getTime() > service.getApplication().getClock().currentTimeMillis()) {
								j++;
								continue;
							}
							try {
								event.doEvent();
								service.setComplete(event.getId(),null);
							} catch (Exception ex) {
								// Failures go to the owning service; a throw from setComplete
								// itself lands in the catch below.
								service.setComplete(event.getId(), ex);
							}
							j++;
						}
					} catch (Exception ex) {
						// One failing service is logged, and the remaining services are still
						// polled.
						BIAS.critical(this,ex,service.getApplication(),"getEvents");
					}
				}
				// 10 * 1000 * 60 = 600000 ms, so about ten minutes between passes. An
				// InterruptedException here ends the thread silently.
				Thread.sleep(sleepperiod);
			}
		} catch (Exception ex) {
		}
	}
}
