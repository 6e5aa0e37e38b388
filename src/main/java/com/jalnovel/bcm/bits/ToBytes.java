package com.jalnovel.bcm.bits;

/**
 *
 * Pack useful data into a byte array
 * Bits within a byte are packed in little endian format.
 */
public class ToBytes {

    static final byte smask[] = { (byte) 0XFF, (byte) 0XFE, (byte) 0XFC, (byte) 0XF8,
                               (byte) 0XF0, (byte) 0XE0, (byte) 0XC0, (byte) 0X80, 0X00};
    static final byte emask[] = { 0x00, 0X01, 0X03, 0X07, 0X0F, 0X1F, 0X3F, 0X7F, (byte) 0XFF};

    /*
     * Write result to b[offset] to b[offset + byteWidth] with the LSB at the lowest point increasing
     * byte width up to the MSB at b[offset + byteWidth - 1]
     */
    public static void setLittleEnd(long result, byte b[], int offset, int byteWidth) {
        int MASK = 255;

        for (int i = 0; i < byteWidth; i++) {
            byte current = (byte) ((result & MASK));
            b[i + offset] = current;
            // The signed shift copies the sign bit down, so a negative value fills the wider bytes
            // with 0xFF.
            result >>= Consts.BITS_IN_BYTE;
        }
    }

    /*
     * Write result to b[offset] to b[offset + byteWidth] with the MSB at the lowest point increasing
     * byte width up to the LSB at b[offset + byteWidth - 1]
     */
    public static void setBigEnd(long result, byte b[], int offset, int byteWidth) {
        int MASK = 255;

        for (int i = 0; i < byteWidth; i++) {
            byte current = (byte) ((result & MASK));
            // Bytes go in from the end backward, so the last byte is the least significant.
            b[offset + (byteWidth - 1 - i)] = current;
            result >>= Consts.BITS_IN_BYTE;
        }
    }

    public static byte[] setBigEnd(long result, int byteWidth) {
        byte b[] = new byte[byteWidth];
        setBigEnd(result, b, 0, byteWidth);
        return b;
    }

    public static byte[] setLittleEnd(long result, int byteWidth) {
        byte b[] = new byte[byteWidth];
        setLittleEnd(result, b, 0, byteWidth);
        return b;
    }

    public static byte[] setLong(long result, int byteWidth, boolean bigEnd) {
        return bigEnd ? setBigEnd(result, byteWidth) : setLittleEnd(result, byteWidth);
    }

    public static byte[] setString(String s, boolean nullbyte) {
        // Uses the platform default charset; with nullbyte set, one zero byte is added as a
        // terminator.
        byte[] tb = s.getBytes();
        if (nullbyte) {
            byte[] nbs = new byte[tb.length + 1];
            System.arraycopy(tb, 0, nbs, 0, tb.length);
            tb = nbs;
        }

        return tb;
    }

    public static void setString(String s, byte[] b, int offset, boolean nullbyte) {
        byte[] tb = setString(s, nullbyte);
        // The caller must make sure that b has room at offset, including the terminator.
        System.arraycopy(tb, 0, b, offset, tb.length);
    }

    public static byte packByte(byte b, int start_bit, int end_bit, byte dest) {
        int mask = (smask[start_bit] & emask[end_bit]);
        // Bits of b above the mask are not cleared, so b must fit in end_bit minus start_bit bits.
        b <<= start_bit;
        return (byte) ((dest & ~mask) | b);
    }
}
