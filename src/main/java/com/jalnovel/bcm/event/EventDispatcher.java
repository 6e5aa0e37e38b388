/*
 * Contract for queuing events, registering listeners for one operation code or for all codes, and
 * logging through the event stream.
 */
package com.jalnovel.bcm.event;

public interface EventDispatcher {
	public void dispatch(Event event);
	public void add_event_listener(int event, EventListener listener);
	public void add_event_listener(EventListener listener);
	public void log(String msg);

}
