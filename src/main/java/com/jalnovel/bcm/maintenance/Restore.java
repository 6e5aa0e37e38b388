/*
 * Marker for an Operation used as a restore step; adds no methods.
 */
package com.jalnovel.bcm.maintenance;

public interface Restore extends Operation {

}
