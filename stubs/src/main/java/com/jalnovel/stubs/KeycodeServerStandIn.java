// Stands in for the keycode (licence) server that com.jalnovel.srd.keycode.CFSClientMonitor talks
// to. It always refuses: every keycode a client registers is answered with a keycode change that
// disables it. Listens on loopback only.
package com.jalnovel.stubs;

import com.jalnovel.bcm.bits.TLV;
import com.jalnovel.srd.keycode.CFSClientMonitor.CFSClientMonitorElement;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeycodeServerStandIn implements Runnable
{
    static final int MSG_REGISTER = 11;
    static final int MSG_KEYCODE_CHANGE = 6;

    ServerSocket m_server;
    List<Socket> m_clients = new CopyOnWriteArrayList<Socket>();

    /**
     * Binds 127.0.0.1 on the port; 0 picks a free one (see get_port()).
     */
    public KeycodeServerStandIn( int port ) throws IOException
    {
        m_server = new ServerSocket( port, 50, InetAddress.getLoopbackAddress() );
    }

    public int get_port()
    {
        return m_server.getLocalPort();
    }

    /**
     * Accepts clients on a background thread.
     */
    public void start()
    {
        Thread t = new Thread( this, "keycode-server-stand-in" );
        t.setDaemon( true );
        t.start();
    }

    /**
     * Stops listening and drops every client connection.
     */
    public void close()
    {
        try { m_server.close(); } catch( IOException exIgnore ) {}
        for( Socket s : m_clients )
            try { s.close(); } catch( IOException exIgnore ) {}
    }

    public void run()
    {
        try {
            while( true ) {
                final Socket s = m_server.accept();
                m_clients.add( s );
                Thread t = new Thread( () -> serve( s ), "keycode-client" );
                t.setDaemon( true );
                t.start();
            }
        }
        catch( IOException exClosed ) { }
    }

    /**
     * Reads framed messages (one big-endian TLV entry holding the message TLV) and refuses each
     * keycode registration.
     */
    void serve( Socket s )
    {
        try {
            DataInputStream in = new DataInputStream( s.getInputStream() );
            OutputStream out = s.getOutputStream();
            while( true ) {
                TLV frame = new TLV(true);
                byte header[] = new byte[frame.getHeaderSize()];
                in.readFully( header );
                frame.initFromHeader( header );
                in.readFully( frame.getEntireTlv(), header.length, frame.getLen() );
                if( frame.getTag() != MSG_REGISTER ) continue;

                TLV msg = new TLV(true);
                msg.init( frame.getData() );
                TLV name = msg.find( 1 );
                if( name.end() ) continue;

                TLV change = new TLV(true);
                change.addString( 1, name.getString() );
                change.addInt( 9, CFSClientMonitorElement.EMonitoredKeycodeActionDisable, false );
                change.addInt( 2, 0, false );
                TLV reply = new TLV(true);
                reply.addBinary( MSG_KEYCODE_CHANGE, change.getEntireTlv() );
                out.write( reply.getEntireTlv() );
                out.flush();
            }
        }
        catch( Exception exClosed ) { }
        finally {
            try { s.close(); } catch( IOException exIgnore ) {}
            m_clients.remove( s );
        }
    }

    public static void main( String[] args ) throws IOException
    {
        KeycodeServerStandIn server = new KeycodeServerStandIn( Integer.parseInt( args[0] ) );
        System.out.println( "Keycode server stand-in refusing all keycodes on 127.0.0.1:" + server.get_port() );
        server.run();
    }
}
