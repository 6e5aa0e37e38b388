/*
 * Builds and walks a buffer of tag-length-value records: a 4-byte tag, a 4-byte value length and
 * the value. The header integers use the byte order chosen at construction. Writing appends
 * records with addInt, addString or addBinary, each of which reallocates the whole array. Reading
 * starts from init or initFromHeader and moves a cursor, m_offset, with advance, while the getters
 * read the record at the cursor. find and print work on copies that share the array, so they leave
 * this cursor where it is.
 */
package com.jalnovel.bcm.bits;

public class TLV {

    final int SIZE_OF_INT = 4;
    final int DATA_OFFSET = 2 * SIZE_OF_INT;
    final int SIZE_OFFSET = SIZE_OF_INT;
    final int HEADER_SIZE = 2 * SIZE_OF_INT;
    final int TYPE_OFFSET = 0;
    int m_offset = 0;
    byte m_array[] = null;
    boolean m_bigEnd = false;

    public TLV(boolean bigEnd) {
        m_bigEnd = bigEnd;
    }

    /**
     * The copy shares the same array and starts at the same cursor. Because appends replace
     * m_array, records added to one are not seen by the other.
     */
    public TLV(TLV from) {
        m_offset = from.m_offset;
        m_array = from.m_array;
        m_bigEnd = from.m_bigEnd;
    }

    public int getHeaderSize() {
        return HEADER_SIZE;
    }

    public void init(byte d[]) {
        m_array = d;
        m_offset = 0;
    }

    // Create a TLV array that large enough to hold the header and the correct amount of data.
    public void initFromHeader(byte d[]) {
        // Reads the value length from d's header and allocates room for header plus value, copying
        // only the header. For example, length 12 gives a 20-byte array with the value bytes still
        // zero. The range check rejects negative lengths and sums that would overflow int.
        m_array = d;
        int len = getLen();
        if (len < 0 || len > Integer.MAX_VALUE - HEADER_SIZE) {
            throw new IllegalArgumentException("Invalid TLV length " + len);
        }
        byte b[] = new byte[len + HEADER_SIZE];
        System.arraycopy(m_array, 0, b, 0, HEADER_SIZE);
        m_array = b;
    }

    public byte[] getEntireTlv() {
        return m_array;
    }

    public byte[] getHeader() {
        // Always copies the first eight bytes of the array, not the header at the cursor.
        byte b[] = new byte[HEADER_SIZE];
        System.arraycopy(m_array, 0, b, 0, b.length);
        return b;
    }

    public int getTag() {
        return (int) FromBytes.getInt(m_array, m_offset + TYPE_OFFSET, SIZE_OF_INT, m_bigEnd);
    }

    public int getLen() {
        return (int) FromBytes.getInt(m_array, SIZE_OFFSET + m_offset, SIZE_OF_INT, m_bigEnd);
    }

    // Length of the current value, checked against the bytes actually present.
    private int dataLen() {
        int len = getLen();
        // long arithmetic keeps the bound check itself from overflowing when the offset and length
        // are large.
        if (len < 0 || (long) m_offset + DATA_OFFSET + len > m_array.length) {
            throw new IndexOutOfBoundsException("TLV length " + len + " exceeds available data");
        }
        return len;
    }

    public boolean getBool() {
        int bool_len = dataLen();
        // The value width is its stored length, so a 1-byte or a 4-byte flag both work, and any
        // non-zero value is true.
        long value = FromBytes.getInt(m_array, m_offset + DATA_OFFSET, bool_len, m_bigEnd);
        return (value != 0) ? true : false;
    }

    public byte[] getData() {
        int len = dataLen();
        byte b[] = new byte[len];
        System.arraycopy(m_array, m_offset + DATA_OFFSET, b, 0, b.length);
        return b;
    }

    public String getString() {
        // Reads up to the first zero byte. addString stores that zero, so values written by it
        // stop inside their own record.
        return FromBytes.getString(m_array,
                m_offset + DATA_OFFSET);
    }

    public int getInt() {
        int int_len = dataLen();
        return (int) FromBytes.getInt(m_array, m_offset + DATA_OFFSET, int_len, m_bigEnd);
    }

    /**
     * The flag changes the byte order of the value only; tag and length are still read with
     * m_bigEnd.
     */
    public int getInt(boolean bigEnd) {
        int int_len = dataLen();
        return (int) FromBytes.getInt(m_array, m_offset + DATA_OFFSET, int_len, bigEnd);
    }

    // Set the current pointer to the next TLV if there is one
    public boolean advance() {
        int len = getLen();
        if (len < 0) {
            throw new IndexOutOfBoundsException("Invalid TLV length " + len);
        }
        // Example: with a 30-byte array, a record at 0 of length 4 moves the cursor to 12 and
        // returns true. A record at 12 of length 10 reaches 30 and returns false. Clamping to the
        // array length makes end() true after the last record.
        long next = (long) m_offset + len + HEADER_SIZE;
        m_offset = (int) Math.min(next, (long) m_array.length);
        return m_offset < m_array.length ? true : false;
    }

    public boolean addInt(int type, int data, boolean bigEnd) {
        // Integer values are always stored as four bytes.
        byte[] bdata = ToBytes.setLong(data, SIZE_OF_INT, bigEnd);
        return addBinary(type, bdata);
    }

    public boolean addInt(int type, int data) {
        byte[] bdata = ToBytes.setLong(data, SIZE_OF_INT, m_bigEnd);
        return addBinary(type, bdata);
    }

    public boolean addString(int type, String data) {
        // The stored length counts the terminating zero, so "ab" gives length 3.
        byte[] b = ToBytes.setString(data, true);
        return addBinary(type, b);
    }

    public boolean addBinary(int type, byte[] bdata) {
        // Example: appending a 4-byte value to an empty TLV gives a 12-byte array. The next append
        // copies those 12 bytes and writes its record after them. The cursor is not moved.
        int size_needed = HEADER_SIZE + bdata.length;
        byte[] space = new byte[size_needed + (m_array != null ? m_array.length : 0)];

        int offset = 0;

        if (m_array != null) {
            System.arraycopy(m_array, 0, space, 0, m_array.length);
            offset = m_array.length;
        }

        byte[] btype = ToBytes.setLong(type, SIZE_OF_INT, m_bigEnd);
        byte[] blen = ToBytes.setLong(bdata.length, SIZE_OF_INT, m_bigEnd);

        System.arraycopy(btype, 0, space, offset + TYPE_OFFSET, btype.length);
        System.arraycopy(blen, 0, space, offset + SIZE_OFFSET, blen.length);
        System.arraycopy(bdata, 0, space, offset + HEADER_SIZE, bdata.length);

        // completed the copy so use the new array.
        m_array = space;
        return true;
    }

    public boolean end() {
        // A TLV with no array yet counts as finished.
        return m_array == null || m_offset >= m_array.length;
    }

    public TLV find(int tag) {
        // The search starts at this TLV's cursor. When no tag matches, the returned copy has end()
        // true, so callers must check that before reading.
        TLV new_tlv = new TLV(this);
        while (true) {
            if (new_tlv.end()) {
                break;
            }

            if (new_tlv.getTag() == tag) {
                return new_tlv;
            }

            new_tlv.advance();
        }

        // If return has not executed, then we reached the end of the array.
        return new_tlv;
    }

    public void dump() {
        if (end()) {
            System.out.println("NULL TLV");
        } else {
            int ix, mx, per_line, offset, lastline;
            String data;
            // The for initialiser prints the header line once. Then header and value bytes are
            // printed as two-digit hex, 16 per line, each line prefixed with the hex count of
            // bytes already printed for this record.
            for (ix = m_offset, mx = (getLen() + HEADER_SIZE + m_offset),
                    System.out.println("TLV " + ("tag:" + getTag()) + " len:" + getLen() + " data:"),
                    per_line = 16, offset = 0, lastline = 0, data = new String();
                    ix < mx;
                    ix++) {
                if ((m_array[ix] & 0x000000FF) < 0x10) {
                    data += "0";
                }

                data += Integer.toHexString(m_array[ix] & 0x000000FF);
                offset++;

                if ((offset % per_line) == 0) {
                    System.out.println(("pos:" + Integer.toHexString(lastline) + " " + data));
                    lastline = offset;
                    data = "";
                }
            }

            if (data.length() > 0) {
                System.out.println("pos:" + Integer.toHexString(lastline) + " " + data);
            }
        }
    }

    public void print() {
        // Dumps each record from the cursor to the end of the array.
        TLV t = new TLV(this);
        while (!t.end()) {
            t.dump();
            t.advance();
        }
    }
}
