/*
 * Checks the conversion between byte arrays and signed CSV in StringBits, and bit extraction in
 * FromBytes.
 */
package com.jalnovel.bcm.bits;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringBitsTest {

    @Test
    void bytesRoundTripThroughSignedCsv() {
        byte[] b = { -1, 0, 127, -128 };
        assertEquals("-1,0,127,-128,", StringBits.barray_to_string(b));
        assertArrayEquals(b, StringBits.string_to_barray(StringBits.barray_to_string(b)));
        // 255 wraps to byte -1, and the empty field between the commas is skipped.
        assertArrayEquals(new byte[] { -1, 1 }, StringBits.string_to_barray("255,,1"));
        assertEquals(0, StringBits.string_to_barray("").length);
    }

    @Test
    void upperBitsOfAByteComeBackUnsigned() {
        // The bits from the lower index up to, but not including, the upper one come back shifted
        // down and unsigned: 0x80 bits 4 to 8 give 1000, and 0xB4 (10110100) bits 2 to 5 give 101,
        // which is 5.
        assertEquals(0x08, FromBytes.getBits((byte) 0x80, 4, 8));
        assertEquals(0x7F, FromBytes.getBits((byte) 0xFE, 1, 8));
        assertEquals(5, FromBytes.getBits((byte) 0xB4, 2, 5));
    }
}
