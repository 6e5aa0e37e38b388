/*
 * Callback that receives each event whose operation matches its registration.
 */
package com.jalnovel.bcm.event;

public interface EventListener {
	void consume(Event e);
}
