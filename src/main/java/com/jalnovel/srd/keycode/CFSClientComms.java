package com.jalnovel.srd.keycode;

import com.jalnovel.bcm.bits.TLV;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP connection to the keycode server.  One message travels as one TLV entry
 * (tag and length big-endian) whose tag is the message tag and whose value is
 * the bytes of the message TLV.
 */
public
    class CFSClientComms
{
    static
        class CFSClientMsg {
            int m_tag;
            TLV m_msg;
        }

    static
        class NBIOParams {
            CFSClientMsg m_msg;
            int m_wait_time;
            boolean m_did_timeout;
        }

    Socket m_socket;
    InputStream m_in;
    OutputStream m_out;

    public CFSClientComms( String host, int port ) throws IOException
    {
        m_socket = new Socket( host, port );
        m_in = m_socket.getInputStream();
        m_out = m_socket.getOutputStream();
    }

    public void close()
    {
        try { m_socket.close(); } catch( IOException exIgnore ) {}
    }

    /**
     * Returns false when the message could not be written.
     */
    boolean send( CFSClientMsg msg )
    {
        TLV frame = new TLV(true);
        frame.addBinary( msg.m_tag, msg.m_msg.getEntireTlv() );
        try {
            m_out.write( frame.getEntireTlv() );
            m_out.flush();
            return true;
        }
        catch( IOException ex ) {
            return false;
        }
    }

    /**
     * Waits up to p.m_wait_time for the start of one message.  Returns true with
     * p.m_msg filled, or true with p.m_did_timeout set when nothing came; false
     * when the connection is closed or broken.
     */
    boolean recv( NBIOParams p )
    {
        TLV frame = new TLV(true);
        byte header[] = new byte[frame.getHeaderSize()];
        p.m_did_timeout = false;
        try {
            m_socket.setSoTimeout( p.m_wait_time );
            if( !read( header, 0, true ) ) {
                p.m_did_timeout = true;
                return true;
            }
            frame.initFromHeader( header );
            // Once a message has started, the rest of it is waited for.
            read( frame.getEntireTlv(), header.length, false );
        }
        catch( Exception ex ) {
            return false;
        }
        p.m_msg.m_tag = frame.getTag();
        p.m_msg.m_msg.init( frame.getData() );
        return true;
    }

    /**
     * Fills b from offset.  Returns false if the wait ran out before the first
     * byte and may_timeout is set; throws when the stream ends.
     */
    boolean read( byte b[], int offset, boolean may_timeout ) throws IOException
    {
        int start = offset;
        while( offset < b.length ) {
            int n;
            try {
                n = m_in.read( b, offset, b.length - offset );
            }
            catch( SocketTimeoutException ex ) {
                if( may_timeout && offset == start ) return false;
                continue;
            }
            if( n < 0 ) throw new IOException( "Connection closed" );
            offset += n;
        }
        return true;
    }
}
