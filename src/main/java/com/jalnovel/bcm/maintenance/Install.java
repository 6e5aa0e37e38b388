/*
 * Supplies the Operation run before an install and the one run after it.
 */
package com.jalnovel.bcm.maintenance;

public interface Install  {
	PreInstall get_preinstall();
	PostInstall get_postinstall();

	interface PreInstall extends Operation {
	}

	interface PostInstall extends Operation {
	}
	
}
