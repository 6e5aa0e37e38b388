/*
 * Checks that EventThread hands each event to the listeners for its operation and to the catch-all
 * listeners. It also checks that an event with an offset time is held back until it is due, and
 * that APPLICATION_SHUTDOWN stops the thread.
 */
package com.jalnovel.bcm.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventThreadTest {

    /**
     * The offset time is set only for a positive count of seconds, so 0 gives an event that is due
     * at once.
     */
    Event event(int op, int seconds) {
        Event e = new Event();
        e.set_operation(op);
        if (seconds > 0)
            e.set_offset_time(seconds);
        return e;
    }

    @Test
    void deliversTimedEventsLaterAndByOperation() throws Exception {
        LinkedBlockingQueue<Event> all = new LinkedBlockingQueue<Event>();
        List<Event> op42 = new Vector<Event>();
        EventListener l42 = op42::add;
        EventThread et = new EventThread();
        // registered before the catch-all, so it has run when the catch-all hands the event over
        et.add_event_listener(42, l42);
        // The same listener added twice for 42 still yields one delivery, since op42 ends up
        // holding the timed event only once.
        et.add_event_listener(42, l42);
        et.add_event_listener(all::add);
        et.init();
        try {
            Event timed = event(42, 1);
            Event now = event(43, 0);
            long start = System.currentTimeMillis();
            et.dispatch(timed);
            et.dispatch(now);
            // The event with no offset arrives first though it was dispatched second; the timed
            // one arrives about a second later.
            assertSame(now, all.poll(5, TimeUnit.SECONDS));
            assertSame(timed, all.poll(5, TimeUnit.SECONDS));
            assertTrue(System.currentTimeMillis() - start >= 900);
            assertEquals(List.of(timed), op42);
            // Dispatch records the EventThread on the event.
            assertSame(et, timed.getEventDispatcher());
        } finally {
            et.dispatch(event(Event.APPLICATION_SHUTDOWN, 0));
        }
        // The shutdown event in the finally block ends the thread, which is checked here by
        // joining it.
        et.m_thread.join(5000);
        assertFalse(et.m_thread.isAlive());
    }

    @Test
    void cloneKeepsTheOffsetTime() {
        EventProcessor ep = new EventProcessor();
        ep.dispatch((Event) event(42, 5).clone());
        // The clone is still 5 seconds off, so nothing is due yet.
        assertNull(ep.next_event());
    }
}
