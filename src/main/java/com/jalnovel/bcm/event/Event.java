/*
 * Carries one queued message: an integer operation code, a data map and an optional delay counted
 * from the enqueue time that EventProcessor.dispatch stamps into m_enqued. dispatch forwards
 * another event through the EventDispatcher stored in the map under EVENT_PROCESSOR.
 */
package com.jalnovel.bcm.event;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Event  {

	
	public static int ALL = 0;
	public static int APPLICATION_SHUTDOWN = 7;
	public static int LOG = 8;

	public static String EVENT_PROCESSOR = "EVENT_PROCESSOR";
	public static String NOTES = "NOTES";
	int m_operation;
	Map m_data = new WeakHashMap();
	Integer m_offset_millis;

	Calendar m_enqued;

	public String toString(){
		String s = "Operation:" + m_operation + " seconds:" + m_offset_millis + " event data length:" + m_data.size();

		s = s + " ";
		Set<String> set = m_data.keySet();
		Iterator i = set.iterator();
		while(i.hasNext()){
			String key = (String) i.next();
			s = s + " key[" + key + "] = [" + m_data.get(key).toString() + "]"  ;		
		}		
		
		return s;
	}
	
	public int remaining(){

		// No offset means the event is due at once; otherwise m_enqued must already be set. An
		// offset of 5000 queued 1200 ms ago gives 3800, and past 5000 ms, or with the clock behind
		// m_enqued, it gives 0.
		if (m_offset_millis == null) return 0;
		
		Calendar now = new GregorianCalendar(m_enqued.getTimeZone());
		long queued_time = now.getTimeInMillis() - m_enqued.getTimeInMillis() ;

		if (queued_time < 0) return 0;
		if (queued_time > m_offset_millis.intValue()) return 0;
		
		return (int) (m_offset_millis.intValue() - queued_time);
	}
	
	public void set_offset_time(int seconds){
		// Stored as milliseconds, so 5 becomes 5000.
		m_offset_millis =  new Integer(seconds*1000);
	}

	public int operation(){
		return m_operation;
	}
	
	public void set_operation(int op){
		m_operation = op;
	}
	
	public Map data(){
		return m_data;
	}

	public boolean dispatch(Event e){
		EventDispatcher ed = getEventDispatcher();
		if (ed != null) ed.dispatch(e);
		return ed != null;
	}

	public EventDispatcher getEventDispatcher(){
		return (EventDispatcher) data().get(EVENT_PROCESSOR);
	}
	
	public Object clone(){
		Event e = new Event();
		e.m_data = new WeakHashMap();
		// Shallow copy: the map entries, including the dispatcher, and the m_enqued Calendar are
		// shared with the original.
		e.m_data.putAll(m_data);
		e.m_operation = this.m_operation;
		e.m_offset_millis = this.m_offset_millis;
		e.m_enqued = this.m_enqued;
		return e;		
	}
}
