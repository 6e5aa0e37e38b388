/*
 * Checks TLV, a list of entries each made of a 4-byte tag, a 4-byte length and the value, in the
 * big- or little-endian order chosen in the constructor. After init() the object points at the
 * first entry. advance() steps on and returns false after the last entry, when end() turns true.
 * find(tag) hands back a TLV at the matching entry without moving this one, or one already at its
 * end when no tag matches.
 */
package com.jalnovel.bcm.bits;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TLVTest {

    @Test
    void roundTripsEntriesAndFindsByTag() {
        TLV t = new TLV(true);
        t.addInt(1, 0x01020304);
        t.addString(2, "abc");
        t.addBinary(3, new byte[] { 9, -8 });

        TLV r = new TLV(true);
        // init() takes the whole encoded buffer from getEntireTlv(), so the reader starts at tag
        // 1.
        r.init(t.getEntireTlv());
        assertEquals(1, r.getTag());
        assertEquals(0x01020304, r.getInt());
        assertTrue(r.advance());
        assertEquals("abc", r.getString());
        assertTrue(r.advance());
        assertArrayEquals(new byte[] { 9, -8 }, r.getData());
        assertFalse(r.advance());
        assertTrue(r.end());

        r.init(t.getEntireTlv());
        assertEquals("abc", r.find(2).getString());
        // Still tag 1, because find() left r where it was.
        assertEquals(1, r.getTag());
        assertTrue(r.find(99).end());
    }

    @Test
    void byteOrderOfHeaderAndValue() {
        TLV big = new TLV(true);
        big.addInt(5, 0x0102);
        // Tag 5, length 4, then the value 0x0102 in four big-endian bytes.
        assertArrayEquals(new byte[] { 0, 0, 0, 5, 0, 0, 0, 4, 0, 0, 1, 2 }, big.getEntireTlv());
        TLV little = new TLV(false);
        little.addInt(5, 0x0102);
        little.addInt(6, 0x0102, true);
        // the header keeps the object's order even when the value is given another
        assertArrayEquals(new byte[] { 5, 0, 0, 0, 4, 0, 0, 0, 2, 1, 0, 0, 6, 0, 0, 0, 4, 0, 0, 0, 0, 0, 1, 2 },
                little.getEntireTlv());
        // getInt on the little TLV reads the value little-endian; getInt(true) on the next entry
        // reads it big-endian, as it was written.
        assertEquals(0x0102, little.getInt());
        little.advance();
        assertEquals(6, little.getTag());
        assertEquals(0x0102, little.getInt(true));
        // The two little-endian bytes FE FF read unsigned as 0xFFFE, and setLong writes the low
        // two bytes of -2 big-endian.
        assertEquals(0xFFFE, FromBytes.getInt(new byte[] { -2, -1 }, 0, 2, false));
        assertArrayEquals(new byte[] { -1, -2 }, ToBytes.setLong(-2, 2, true));
    }

    @Test
    void rejectsBadLengths() {
        TLV t = new TLV(true);
        t.addBinary(7, new byte[300]);
        TLV h = new TLV(true);
        // Only the 8-byte header is passed, yet the TLV is sized from it: 8 + 300 = 308 bytes.
        h.initFromHeader(t.getHeader());
        assertEquals(308, h.getEntireTlv().length);
        assertEquals(7, h.getTag());

        TLV neg = new TLV(true);
        // A length of FF FF FF FF reads as -1 and is refused.
        assertThrows(IllegalArgumentException.class, () -> neg.initFromHeader(new byte[] { 0, 0, 0, 1, -1, -1, -1, -1 }));
        TLV cut = new TLV(true);
        // The header claims 9 value bytes but only one follows, so reading the value runs off the
        // end.
        cut.init(new byte[] { 0, 0, 0, 1, 0, 0, 0, 9, 1 });
        assertThrows(IndexOutOfBoundsException.class, cut::getData);
    }
}
