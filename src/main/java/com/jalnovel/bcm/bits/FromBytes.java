/*
 * Reads integers, bit fields and zero-terminated strings out of byte arrays. Integers take an
 * explicit width and byte order. Each byte is masked with 0xFF so that negative Java bytes do not
 * sign-extend into the result. The two mask tables drive the bit-field routines: smask[n] keeps
 * bits n and above, emask[n] keeps bits below n, so bit indexes run from 0 to 8.
 */
package com.jalnovel.bcm.bits;

/**
 *
 * Extract useful data from a byte array
 * Bits within a byte are extracted in little endian format.
 */
public class FromBytes {
    static final byte smask[] = { (byte) 0XFF, (byte) 0XFE, (byte) 0XFC, (byte) 0XF8,
                               (byte) 0XF0, (byte) 0XE0, (byte) 0XC0, (byte) 0X80, 0X00};
    static final byte emask[] = { 0x00, 0X01, 0X03, 0X07, 0X0F, 0X1F, 0X3F, 0X7F, (byte) 0XFF};

    /**
     * Reads from the highest address down, so bytes 01 02 with width 2 give 0x0201 = 513, where
     * getBigEnd gives 0x0102 = 258. Widths over eight keep only the last eight bytes shifted in.
     */
    public static long getLittleEnd(byte b[], int offset, int byteWidth) {
        long result = 0;

        for (int i = 0; i < byteWidth; i++) {
            result <<= Consts.BITS_IN_BYTE;
            result |= 0xFF & b[offset + (byteWidth - 1 - i)];
        }

        return result;
    }

    public static long getBigEnd(byte b[], int offset, int byteWidth) {
        long result = 0;

        for (int i = 0; i < byteWidth; i++) {
            result <<= Consts.BITS_IN_BYTE;
            result |= 0xFF & b[offset + i];
        }

        return result;
    }

    public static long getInt(byte b[], int offset, int byteWidth, boolean bigEnd) {
        return bigEnd ? getBigEnd(b, offset, byteWidth) : getLittleEnd(b, offset, byteWidth);
    }

    // get the bits from start to (excluding) end in LITTLE ENDIAN format.
    public static byte getBits(byte b, int start_bit, int end_bit) {
        // Example: b = 0xB4, start 2, end 5 gives 0xB4 & 0xFC & 0x1F = 0x14, which shifted right
        // by 2 is 5.
        return (byte) ((b & 0xFF & smask[start_bit] & emask[end_bit]) >> start_bit);
    }

    // Get a string up to (excluding) the zero byte.
    public static String getString(byte b[], int offset, int total) {
        int ix = offset;
        // total is an absolute index bound, not a length counted from offset. The bytes are
        // decoded with the platform default charset.
        while (ix < total && b[ix] != 0) {
            ix++;
        }

        if ((offset - ix) == 0) {
            return "";
        }

        byte sb[] = new byte[ix - offset];
        System.arraycopy(b, offset, sb, 0, sb.length);

        return new String(sb);
    }

    public static String getString(byte b[], int offset) {
        return getString(b, offset, b.length);
    }

    public static byte packByte(byte b, int start_bit, int end_bit, byte dest) {
        // The value is shifted into place and ORed in as is, so it must fit in end_bit - start_bit
        // bits. For example, b = 5, start 2, end 5, dest 0 gives 0x14.
        int mask = (smask[start_bit] & emask[end_bit]);
        b <<= start_bit;
        return (byte) ((dest & ~mask) | b);
    }
}
