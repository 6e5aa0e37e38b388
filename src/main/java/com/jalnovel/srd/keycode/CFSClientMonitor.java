package com.jalnovel.srd.keycode;

import com.jalnovel.bcm.bits.TLV;

public
    class CFSClientMonitor extends Thread
{
    final static public int KEYCODE_DATA_NO_VALUE = -1;
    final static public int DEFAULT_FAILURE_WAIT_TIME = 1000;        // one second
    final static public int DEFAULT_POLL_FOR_MSG = 1000;     // one second

    /**
     * Interface exposed by client for receiving updates from the CFSClientMonitor proxy.
     */
    public interface CFSClientMonitorElement 
    {
        final static public int EMonitoredKeycodeActionAdd = 0;
        final static public int EMonitoredKeycodeActionDel = 1;
        final static public int EMonitoredKeycodeActionDisable = 2;
        final static public int EMonitoredKeycodeActionExpired = 3;
        final static public int EMonitoredKeycodeActionModified = 4;
        final static public int EMonitoredKeycodeActionNoConnect = 5;
        final static public int EMonitoredKeycodeActionConnected = 6;
        final static public int EMonitoredKeycodeActionTamperDetected = 7;

        void update(String keycode, int action, int data, int prev);
        void query(java.util.Map info );
    }

    /**
     * Monitored objects.
     */
    static
        class MonitoredItem {
            CFSClientMonitorElement m_element;
            String m_name;
            int m_count;
            boolean m_registered;
            boolean m_deregister;
        }

    /**
     * List of monitored items.  It consists of MonitoredItem struct.
     */
    java.util.List m_clients = new java.util.concurrent.CopyOnWriteArrayList();

    Runnable m_thread=null;
    boolean m_isRunning = false;
    boolean m_shouldReset = false;
    String m_ip;
    int m_port;
    String m_name;

    /**
     * Add a client to be monitored by this monitoring service.  Client must
     * implement the CFSClientMonitorElement interface.
     * When any of the monitored keycodes are changed, the change is
     * broadcast to all listener.
     * @param name	name of an application (or a keycode) to be
     * monitored.  Note that monitor is also done on an application line, 
     * such as CDS.  This means during EMonitoredKeycodeActionConnected, the
     * update method would be called on all installed applications.
     * @param mon	element receiving the updates.
     * @param count	Threshold at which client should be notified.
     */
    public void monitor( String name, CFSClientMonitorElement mon, int count )
    {
        MonitoredItem me = new MonitoredItem();

        me.m_count = count;
        me.m_deregister = false;
        me.m_registered = false;
        me.m_name = name;
        me.m_element = mon;
        m_clients.add( me );
    }

    public CFSClientMonitor(String name, String host, int port)
    {
        m_ip = host;
        m_port = port;
        m_name = name;
    }

    /**
     * Starts the monitor thread; always returns 0. Calling it twice makes start() throw, since a
     * Thread can only be started once.
     */
    public int open()
    {
        m_isRunning = true;
        start();
        return 0;
    }
    
    /**
     * Sends the action to every item with an empty keycode and 0 for data and prev.
     */
    void broadcast( int action )
    {
        // Locate a client object

        java.util.Iterator iter = m_clients.iterator();
        while( iter.hasNext() ) {
            MonitoredItem me = (MonitoredItem) iter.next();

            me.m_element.update( "", action, 0, 0 );
        }
    }

    /**
     * Removes the items marked for deregistration; the list's iterator works on a snapshot, so
     * removing while iterating is safe.
     */
    void removeAllUnregistered()
    {
        java.util.Iterator iter = m_clients.iterator();
        while( iter.hasNext() ) {
            MonitoredItem me = (MonitoredItem) iter.next();

            if( me.m_deregister )
                m_clients.remove( me );
        }
    }

    void clearRegisterFlag()
    {
        java.util.Iterator iter = m_clients.iterator();
        while( iter.hasNext() ) {
            MonitoredItem me = (MonitoredItem) iter.next();

            me.m_registered = false;
        }
    }

    void registerForChanges( CFSClientComms ccoms )
    {
        java.util.Iterator iter = m_clients.iterator();
        while( iter.hasNext() ) {
            MonitoredItem me = (MonitoredItem) iter.next();

            // Items are only registered once per connection; the flag is cleared after each
            // reconnect.
            if( me.m_registered ) continue;  // registered.

            TLV pkt = new TLV(true);
            pkt.addString( 1, me.m_name );
            pkt.addInt( 2, me.m_count, false );
            pkt.addInt( 0, 11, false );

            CFSClientComms.CFSClientMsg msg = new CFSClientComms.CFSClientMsg();
            msg.m_tag = 11;
            msg.m_msg = pkt;

            // A failed send stops the pass at this item and requests a reset; items already sent
            // stay marked, but the reconnect clears every flag before they are sent again.
            if( false == ccoms.send( msg ) ) {
                m_shouldReset = true;
                break;
            }
            me.m_registered = true;
        }
    }

    void open_session( CFSClientComms ccoms )
    {
        TLV pkt = new TLV(true);
        pkt.addInt( 0, 1, false );
        pkt.addString( 4, m_name );
        pkt.addInt( 5, 0, false );

        CFSClientComms.CFSClientMsg amsg = new CFSClientComms.CFSClientMsg();
        amsg.m_tag = 1;
        amsg.m_msg = pkt;

        if( false == ccoms.send( amsg ) )
            m_shouldReset = true;
    }

    void notifyMonitors( CFSClientComms.CFSClientMsg msg ) 
    {
        TLV kc_name = msg.m_msg.find( 1 );
        TLV kc_data = msg.m_msg.find( 2 );
        TLV kc_prev = msg.m_msg.find( 10 ); // previous data
        TLV kc_action = msg.m_msg.find( 9 );

        int data = ( kc_data.end() ? 0 : kc_data.getInt(false) );
        // The server value -1 means no value and is passed on as 0, so listeners cannot tell it
        // apart from a real 0.
        data = ( data == CFSClientMonitor.KEYCODE_DATA_NO_VALUE ? 0 : data );
        int prev = ( kc_prev.end() ? 0 : kc_prev.getInt(false));
        String keycode = ( kc_name.end() ? "" : kc_name.getString() );

        int action = ( kc_action.end() ? 0 : kc_action.getInt(false) );

        // Events missing the action or the name are dropped with a console message; a missing data
        // or prev value defaults to 0.
        if( ! kc_action.end() && ! kc_name.end() ) {
            // Locate client objects
            java.util.Iterator iter = m_clients.iterator();
            while( iter.hasNext() ) {
                MonitoredItem me = (MonitoredItem) iter.next();

                String mname = me.m_name;  // monitored name;
                // An event carrying an empty keycode name is delivered to every monitored item,
                // not only the one whose name matches.
                if( mname.equals(keycode) || keycode.length() == 0 /*monitor all*/ ) {
                    me.m_element.update( keycode, action, data, prev );
                }
            }
        }
        else
            System.out.println("Failed to get keycode action or name in event.");
    }

    // Broadcast the action carried by the message to all clients.
    void broadcastMonitors( CFSClientComms.CFSClientMsg msg )
    {
        TLV action = msg.m_msg.find( 9 );
        if( !action.end() ) broadcast( action.getInt(false) );
    }

    void process( CFSClientComms.CFSClientMsg msg )
    {
        int type = msg.m_tag;

        switch( type ) {
            // Tag 6 carries a keycode change for matching items; tag 9 carries an
            // application-level action for all items.
            case 6:
                notifyMonitors( msg );
                break;
            case 9:
                // used to indicate changes in appl, such as CDS.
                broadcastMonitors( msg );
                break;
            default:
                break;
        }
    }

    /**
     * Read one pending message from the server, waiting up to
     * DEFAULT_POLL_FOR_MSG, and process it.  A failed read requests a reset
     * of the connection; a timeout is simply skipped.
     */
    void processPendingInput( CFSClientComms comms )
    {
        CFSClientComms.CFSClientMsg msg = new CFSClientComms.CFSClientMsg();
        msg.m_msg = new TLV(true);
        CFSClientComms.NBIOParams params = new CFSClientComms.NBIOParams();
        params.m_msg = msg;
        params.m_wait_time = CFSClientMonitor.DEFAULT_POLL_FOR_MSG;
        params.m_did_timeout = false;

        boolean data = false;

        try {
            data = comms.recv( params );
            // A read that returned data within the wait is processed; a false return requests a
            // reset; a timeout does nothing and the loop polls again.
            if( data && !params.m_did_timeout )
                process( msg );
            else if( false == data )
                m_shouldReset = true;
        }
        catch( Exception ex2 ) { }
    }

    @Override
    public void run()
    {
        CFSClientComms comms=null;
        while( m_isRunning ) {

            // A reset closes the old connection, tells every client the connection is gone, and
            // pauses DEFAULT_FAILURE_WAIT_TIME before the next connect attempt.
            if( m_shouldReset ) {
                if( comms != null ) {
                    comms.close();
                    // NoConnect is only sent when there was a live connection, so repeated failed
                    // connects do not repeat it.
                    broadcast( CFSClientMonitorElement.EMonitoredKeycodeActionNoConnect );
                }
                comms=null;
                // wait before reconnecting.
                try { Thread.sleep( CFSClientMonitor.DEFAULT_FAILURE_WAIT_TIME ); } catch( Exception exNever  ) {}
                m_shouldReset = false;
            }

            if( comms == null ) {
                try {
                    comms = new CFSClientComms( m_ip, m_port );
                }
                catch( Exception ex3 ) {
                    comms = null;
                    // A failed connect goes through the reset path, which waits before the next
                    // attempt instead of retrying at once.
                    m_shouldReset = true;
                    continue;
                }

                // We just now re-connected, so we must reregister everything.
                removeAllUnregistered();
                clearRegisterFlag();
                open_session( comms );

                // Every client is told of the connect with an empty keycode, including
                // application-level items.
                broadcast( CFSClientMonitorElement.EMonitoredKeycodeActionConnected );
            }

            // See if we should send anything to server.

            registerForChanges( comms );

            // Look at what is waiting and process it.

            if( !m_shouldReset )
                processPendingInput( comms );
        }
    }
}
