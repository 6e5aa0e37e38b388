/*
 * Runs CFSClientMonitor against KeycodeServerStandIn on a free loopback port and records each
 * update callback as "keycode:action" in a blocking queue. The test asserts the order of the
 * updates: a connect with an empty keycode, then KC1 disabled, then silence, then no-connect after
 * the server closes. Each poll has a time limit, so an update that never arrives fails the test
 * instead of hanging it.
 */
package com.jalnovel.srd.keycode;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.srd.keycode.CFSClientMonitor.CFSClientMonitorElement;
import com.jalnovel.stubs.KeycodeServerStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CFSClientMonitorTest {

	@Test
	void reportsConnectKeycodeChangeAndLostConnection() throws Exception
	{
		KeycodeServerStandIn server = new KeycodeServerStandIn(0);
		server.start();
		BlockingQueue<String> updates = new LinkedBlockingQueue<String>();
		CFSClientMonitor monitor = new CFSClientMonitor("launcher", "127.0.0.1", server.get_port());
		monitor.monitor("KC1", new CFSClientMonitorElement() {
			public void update(String keycode, int action, int data, int prev) { updates.add(keycode + ":" + action); }
			public void query(java.util.Map info) { }
		}, 1);
		monitor.open();
		try {
			// Connection-level events carry an empty keycode, hence the bare ":" prefix.
			assertEquals(":" + CFSClientMonitorElement.EMonitoredKeycodeActionConnected, updates.poll(5, TimeUnit.SECONDS));
			/*the stand-in refuses the registered keycode*/
			assertEquals("KC1:" + CFSClientMonitorElement.EMonitoredKeycodeActionDisable, updates.poll(5, TimeUnit.SECONDS));
			/*a quiet server is polled again, not taken as a lost connection*/
			assertNull(updates.poll(1500, TimeUnit.MILLISECONDS));
			server.close();
			assertEquals(":" + CFSClientMonitorElement.EMonitoredKeycodeActionNoConnect, updates.poll(5, TimeUnit.SECONDS));
		}
		finally {
			monitor.m_isRunning = false;
			server.close();
		}
	}
}
