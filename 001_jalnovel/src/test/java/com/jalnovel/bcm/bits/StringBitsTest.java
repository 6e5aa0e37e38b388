package com.jalnovel.bcm.bits;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringBitsTest {

    @Test
    void bytesRoundTripThroughSignedCsv() {
        byte[] b = { -1, 0, 127, -128 };
        assertEquals("-1,0,127,-128,", StringBits.barray_to_string(b));
        assertArrayEquals(b, StringBits.string_to_barray(StringBits.barray_to_string(b)));
        assertArrayEquals(new byte[] { -1, 1 }, StringBits.string_to_barray("255,,1"));
        assertEquals(0, StringBits.string_to_barray("").length);
    }
}
