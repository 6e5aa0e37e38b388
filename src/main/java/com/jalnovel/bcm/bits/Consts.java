package com.jalnovel.bcm.bits;

/**
 *
 * Provide some constants for bits and bytes
 */
public class Consts {
    /**
     * Widths in bits and bytes for 8-bit bytes and 32- and 64-bit integers.
     */
    public static final int BITS_IN_BYTE = 8;
    public static final int BYTES_IN_INT32 = 4;
    public static final int BITS_IN_INT32 = 32;
    public static final int BYTES_IN_INT64 = 8;
    public static final int BITS_IN_INT64 = 64;
}
