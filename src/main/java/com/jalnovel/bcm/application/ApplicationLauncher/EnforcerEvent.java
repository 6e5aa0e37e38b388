/*
 * Defines integer operation codes and string data keys for launcher events, and keeps one shared
 * EventThread that every send helper dispatches through. ed() creates and initializes that thread
 * on first use and replaces it whenever it reports itself inactive; it is synchronized, so
 * concurrent callers receive the same instance. Each helper builds a fresh Event, sets its
 * operation code, fills the data map and hands it to ed().
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventThread;
import com.jalnovel.bcm.log.Log;

/**
 * Subclass of Event, based on a key-value pair structure, holding the
 * event codes and data keys used by the launcher, with helpers to send
 * common events.
 * 
 */

public class EnforcerEvent extends Event 
{
	/**
	 * Shared dispatcher, assigned only inside ed() while the class lock is held.
	 */
	private static EventThread m_events = null;
	
	/**
	 * Becomes true once ed() has built a thread and stays true afterwards.
	 */
	private static boolean m_initialized = false;
	
	/**
	 * Operation codes passed to set_operation; 7 and 8 are not assigned here.
	 */
	public static int INIT = 1;
	public static int APPLICATION_LIST_UPDATED = 2;
	public static int APPLICATION_EXECUTE = 3;
	public static int APPLICATION_VALIDATE = 4;
	public static int APPLICATION_DETAILS_UPDATED = 5;
	public static int APPLICATION_NOTES_UPDATED = 6;
	public static int APPLICATION_VALIDATE_AND_EXECUTE = 9;
	public static int APPLICATION_PROGRESS = 10;
	public static int APPLICATION_PROGRESS_STARTED = 11;
	public static int APPLICATION_PROGRESS_FINISHED = 12;
	public static int VERSION = 13;
	public static int APPLICATION_PROGRESS_TURN_OFF = 14;
	public static int APPLICATION_BATCH = 15;
	public static int APPLICATION_RUN_ALL = 16;
	public static int EXIT = 17;
	
	/**
	 * Keys into an event's data map; APP and APPLICATION hold the same string, so they address the
	 * same entry.
	 */
	public static String APP = "APPLICATION";
	public static String URL = "URL";
	public static String DOWNLOAD_URL = "DOWNLOAD_URL";
	public static String APPL_CONFIG = "APPL_CONFIG";
	public static String PROPERTIES = "PROPERTIES";
	public static String AUTH_PROPERTIES = "AUTH_PROPERTIES";
	public static String SYSTEM_PROPERTIES = "SYSTEM_PROPERTIES";
	public static String APPLET = "APPLET";
	public static String APPLICATION = "APPLICATION";
	public static String PROGRESS_STATE = "PROGRESS_STATE";
	public static String PROGRESS_MSG = "PROGRESS_MSG";
	public static String VERSION_STR = "VERSION_STR";
	public static String BATCHED_EVENTS = "BATCHED_EVENTS";
	
	public static synchronized EventThread ed()
	{
		// A thread is built when none exists or the old one is no longer active, so callers always
		// get a running dispatcher; init() runs before it is returned.
		if( m_events == null || m_events.isActive()==false)
		{
			Log.log("Initializing event thread.");
			m_events = new EventThread();
			m_events.init();
		
			m_initialized = true;
		}
		
		return m_events;
	}

	public static Event create()
	{
		return new Event();
	}
			
	public static void send_progress_event(int state, String msg,int percent){
		Event e = create();
		e.set_operation(state);
		e.data().put(PROGRESS_MSG,msg);
		// PROGRESS_STATE carries the boxed percent, while the state argument becomes the operation
		// code.
		e.data().put(PROGRESS_STATE, new Integer(percent));
		
		ed().dispatch(e);	
	}
	
	public static void send_timed_progress_event(int state, String msg,int percent,int offset_time){
		Event e = create();
		e.set_operation(state);
		e.data().put(PROGRESS_MSG,msg);
		e.data().put(PROGRESS_STATE, new Integer(percent));
		// Same payload as send_progress_event plus an offset time, whose meaning is defined by
		// Event.
		e.set_offset_time(offset_time);
		ed().dispatch(e);	
	}
	
	public static void send_finish_event(String msg){
		Event e = create();
		e.set_operation(APPLICATION_PROGRESS_FINISHED);
		e.data().put(PROGRESS_MSG,msg);
		// A finish event always reports 100 percent.
		e.data().put(PROGRESS_STATE, new Integer(100));
		ed().dispatch(e);
	}
		
	public static void send_execute_event(Event e){
		// The clone is dispatched so the caller's event keeps its own operation; for example an
		// APPLICATION_VALIDATE_AND_EXECUTE event goes out as APPLICATION_EXECUTE while the
		// original is unchanged.
		Event ne = (Event) e.clone();
		ne.set_operation(EnforcerEvent.APPLICATION_EXECUTE);
		ed().dispatch(ne);
	}
}
