/*
 * Checks that put_munge stores a value encrypted as a comma-ended list of signed byte numbers and
 * that get_munge reads it back. It also checks that get_munge returns the default for a value it
 * cannot decode or for a missing key.
 */
package com.jalnovel.bcm.application;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationOptions;
import com.jalnovel.bcm.bits.StringBits;

import org.junit.jupiter.api.Test;

class OptionsTest {

    @Test
    void mungedValueIsStoredEncryptedAndReadsBack() {
        Options o = ApplicationOptions.get();
        String tag = "test.munge";
        try {
            o.put_munge(tag, "s3cret");
            String stored = o.get(tag, "");
            assertTrue(stored.matches("(-?\\d+,)+"), stored);
            // Rules out the value being stored as its own bytes in that same list form.
            assertNotEquals(StringBits.barray_to_string("s3cret".getBytes()), stored);
            assertEquals("s3cret", o.get_munge(tag, "dflt"));

            // a plain stored value cannot be decoded, so the default comes back
            o.put(tag, "plain");
            assertEquals("dflt", o.get_munge(tag, "dflt"));
            assertEquals("", o.get_munge("test.munge.missing", ""));
        } finally {
            // The key is removed from the shared store so nothing is left behind.
            o.prefs.remove(tag);
        }
    }
}
