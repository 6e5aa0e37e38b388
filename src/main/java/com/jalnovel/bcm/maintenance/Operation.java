/*
 * Single-method callback that Backup, Delete, Restore and both install hooks extend; it returns a
 * boolean.
 */
package com.jalnovel.bcm.maintenance;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.Options;

public interface Operation {
	boolean operation(ApplicationDescription app_description, String backedup_filename, String app_filepath, Options options);
}
