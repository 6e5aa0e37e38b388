/*
 * Marker for an Operation used as a backup step; adds no methods.
 */
package com.jalnovel.bcm.maintenance;

public interface Backup extends Operation {
}
