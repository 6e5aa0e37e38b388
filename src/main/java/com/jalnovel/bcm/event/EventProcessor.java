/*
 * Queues events and listener registrations, both guarded by the object's monitor. dispatch stamps
 * each event's enqueue time and wakes a waiter. wait_for_event sleeps until the soonest event is
 * due, at most 2000 ms. next_event removes due events in queue order, and consume passes each one
 * to every matching handler.
 */
package com.jalnovel.bcm.event;

import com.jalnovel.bcm.log.Log;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public class EventProcessor  {

	
	public class EventHandler {
		int m_event;
		EventListener m_listener;
		EventHandler(int event, EventListener el){
			m_event = event;
			m_listener = el;
		}
		public void consume(Event e){
			if (e.operation() == m_event || m_event == Event.ALL){
				m_listener.consume(e);
			}
		}
		
	}

	Vector<EventHandler> m_listeners = new Vector<EventHandler>();
	Vector<Event> m_events = new Vector<Event>();
	int m_count;
	

	public synchronized void wait_for_event(){
		try {
			int tm = next_event_time();
			// wait(0) would block until notified, so when an event is already due this returns at
			// once.
			if (tm == 0){
				return;
			}
			wait(tm);
		} catch (Exception e){
			Log.log(e);
		}
	}

	public synchronized void add_event_listener(int event, EventListener el){

		Log.log("Registering " + event + " against " + el.toString());
		
		int mx = m_listeners.size();
		for (int ix = 0; ix < mx; ++ix){
			EventHandler handler = m_listeners.elementAt(ix);
			// The same listener instance is already registered for this code, so it is skipped and
			// never called twice.
			if (handler.m_listener == el && handler.m_event == event){
				return;
			}
		}
		m_listeners.add(new EventHandler(event, el));
	}
	
	public synchronized void add_event_listener(EventListener el){
		add_event_listener(Event.ALL, el);
	}
	
	public synchronized void dispatch(Event e){
		m_events.add(e);
		e.m_enqued = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		notify();
	}

	private int next_event_time(){
		int mx = m_events.size();
		// Starting at 2000 caps the wait, so an empty queue is still polled.
		int time_till_next = 2000;
		for (int ix = 0; ix < mx; ++ix){
			Event e = m_events.elementAt(ix);
			int event_time = e.remaining();
			if (time_till_next > event_time) time_till_next = event_time;
		}
		
		return time_till_next;
	}
	
	public synchronized Event next_event(){

		Event e = null;
		if (m_events.size() > 0){

			int mx = m_events.size(); 
			for (int ix = 0; ix < mx; ++ix){
				e = m_events.elementAt(ix);

				if (e.remaining() <= 0){
					m_events.remove(ix);
					return e;
				}
				e = null;
			}
		}
		
		return e;
	}
	
	public synchronized void consume(Event e){
		m_count++;

		Iterator it = m_listeners.iterator();
		EventHandler handler = null;
		
		while (it.hasNext()){
			handler = (EventHandler) it.next();
			try {
				handler.consume(e);
			} catch (Exception ex){
				// A failing listener is logged, and the remaining handlers still receive the
				// event.
				Log.log(ex);
			}
		}
	}

}
