/*
 * Delete and its nested Deletable both extend Operation without adding methods.
 */
package com.jalnovel.bcm.maintenance;

public interface Delete extends Operation {
	interface Deletable extends Operation {



	}
}
