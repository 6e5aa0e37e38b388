package com.jalnovel.bcm.maintenance;

public interface Version {

	/**
	 * Compares two version strings.
	 */
	int compare(String version1, String version2);
}
