/*
 * Writes bytes, ints and shorts to one file, opening the output stream lazily on the first write
 * after open. Ints are written as four big-endian bytes and shorts as two.
 */
package com.jalnovel.bcm.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CustomFileWriter {

	File m_f = null;
	OutputStream m_ofs = null;

	public void open(String name) throws Exception {

		// This only records the path, so open must come before any write.
		m_f = new File(name);
	}

	void openIfNot() throws Exception {

		boolean creat = false;

		// A new FileOutputStream replaces the file's contents. It is also recreated if the file
		// has vanished since the last write.
		if (!m_f.exists()){
			creat = true;
		} else if (m_ofs == null){
			creat = true;
		}

		if (creat) {
			m_ofs  = new FileOutputStream(m_f);			
		}
	}

	public void write(byte[] data) throws Exception {
		write(data, 0, data.length);
	}
	
	public void write(byte[] data, int offset, int len) throws Exception{
		openIfNot();
		m_ofs.write(data, offset, len);
	}

	public void write(int[] data) throws Exception {
		write(data, 0, data.length);
	}
	
	public void write(int[] data, int offset, int len) throws Exception {
		openIfNot();

		byte[] b = new byte[4];
		for (int ix = 0; ix < len; ++ix){
			// The most significant byte goes first, so 0x01020304 is written as 01 02 03 04.
			b[0] = (byte)(((data[offset+ix]) >> 24) & 0xFF); 
			b[1] = (byte)(((data[offset+ix]) >> 16) & 0xFF);
			b[2] = (byte)(((data[offset+ix]) >> 8) & 0xFF);
			b[3] = (byte) ((data[offset+ix]) & 0xFF);
			
			write(b, 0, b.length);
		}
	}

	public void write(short[] data) throws Exception {
		write(data, 0, data.length);
	}
	
	public void write(short[] data, int offset, int len) throws Exception {

		byte[] b = new byte[2];
		for (int ix = 0; ix < len; ++ix){
			b[0] = (byte)(((data[offset+ix]) >> 8) & 0xFF);
			b[1] = (byte) ((data[offset+ix]) & 0xFF);
			
			write(b, 0, b.length);
		}
	}

	public void close() throws Exception {
		if (m_ofs != null){
			m_ofs.close();
		}
		// Clearing both means open must be called again before the next write.
		m_ofs = null;
		m_f = null;
	}
	
}
