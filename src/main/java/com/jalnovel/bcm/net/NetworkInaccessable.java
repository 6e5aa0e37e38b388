/*
 * get returns a new instance on every call, each with its own empty string-to-string map.
 */
package com.jalnovel.bcm.net;

import java.util.HashMap;
import java.util.Map;

public class NetworkInaccessable {
	Map<String, String> m_not_availiable = new HashMap<String, String>(); 
	
	public static NetworkInaccessable get() {
		return new NetworkInaccessable();
	}
}
