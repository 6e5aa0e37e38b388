/*
 * Runs the event queue on its own thread. init starts run, which waits for the next due time and
 * then drains every due event to the listeners, repeating until m_active is cleared.
 */
package com.jalnovel.bcm.event;

import com.jalnovel.bcm.log.Log;

public class EventThread extends EventProcessor implements Runnable, EventDispatcher{


	boolean m_active = false;
	static int m_thread_count = 0;
	Thread m_thread = null;

	public boolean isActive(){
		return m_active;
	}
	
	public void run(){
		
		while (m_active){

			try {
				wait_for_event();
				Event e = null;
				while ((e = next_event()) != null){
					consume(e);
				}
			}
			catch (Exception e){
				Log.log(e);
			}
		}
	}
	
	synchronized public void dispatch(Event e){
		
		// A shutdown event is still queued and consumed. The loop ends at its next check of
		// m_active.
		if (e.m_operation == Event.APPLICATION_SHUTDOWN){
			m_active = false;
		}

		e.data().put(Event.EVENT_PROCESSOR, this);
		super.dispatch(e);
	}
	
	public void log(String msg){
		Event e = new Event();
		e.set_operation(Event.LOG);
		e.data().put(Event.NOTES, msg);
		dispatch(e);
	}

	synchronized public void init(){
		m_active = true;
		
		m_thread = new Thread(this);
		m_thread.start();
		System.out.println("Initializing event dispatcher thread " + m_thread.toString());
	}
}
