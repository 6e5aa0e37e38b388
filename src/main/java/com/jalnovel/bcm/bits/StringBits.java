/*
 * Converts byte arrays to and from comma-separated signed decimal text.
 */
package com.jalnovel.bcm.bits;

import java.util.StringTokenizer;

public class StringBits {

    public static byte[] fromString(String s, boolean includeNull) {
        return s.getBytes();
    }

    // create a conversion process to create csv bytes of signed bytes.

    public static String barray_to_string(byte bytes[]) {
        // Each value is followed by a comma, so {1, -1} becomes "1,-1,".
        String output = "";
 
        int mx = bytes.length;
        for(int ix =0; ix < mx; ix++) {
            output = output + Integer.toString(bytes[ix]);
            output = output + ",";
        }

        return output;
    }

    public static byte[] string_to_barray(String s) {
        // StringTokenizer skips empty tokens, so the trailing comma is harmless. Values outside
        // byte range wrap, so "255" becomes -1.
        StringTokenizer tokens = new StringTokenizer(s, ",");
        int mx = tokens.countTokens();
        byte[] output = new byte[mx];
        for(int ix =0; ix < mx; ix++) {
            int value = Integer.parseInt(tokens.nextToken());
            output[ix] = (byte) value;
        }

        return output;
    }
}
