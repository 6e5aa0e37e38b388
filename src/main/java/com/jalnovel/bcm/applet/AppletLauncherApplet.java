/*
 * Hosts the launcher as a browser applet. start sets up logging, the look and feel and HTTP
 * authentication, and copies applet parameters into the shared runtime preferences.
 * LatestApplicationLoader then loads the newest class from the code base and builds the UI into
 * the content pane on the Swing event thread. The resulting UI object is kept in m_gui, and stop
 * and destroy reach it only by method name. AppletUtils is handed this applet in both init and
 * start.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationOptions;
import com.jalnovel.bcm.application.ApplicationLauncher.LatestApplicationLoader;
import com.jalnovel.bcm.application.ApplicationLauncher.UserCredentialManagement;
import com.jalnovel.bcm.log.Log;

import java.net.Authenticator;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import sun.net.www.protocol.http.AuthCacheImpl;
import sun.net.www.protocol.http.AuthCacheValue;

public class AppletLauncherApplet extends JApplet
{
	Object m_gui;

	int m_count = 0;
    LatestApplicationLoader m_loader;

    public void init()
    {
        AppletUtils.get().set_applet( this );
    }

    public String[][] getParameterInfo()
    {
	    String[][] info =
	    {

	      {  "WEB_INSTALLER_ONLY", "boolean", "show upload options" },
	      {  "TOP_BUTTON_NAME", "string", "top button name" },
	      {  "BOTTOM_BUTTON_NAME", "string", "bottom button name" }
	    };
	    return info;
    }

    public void start()
    {
    	AppletUtils.get().set_applet( this );
	    System.out.println( "Initing....." );
        Log.set_log_file( ApplicationOptions.get().log_file_name() );
        Log.log( "Starting Application Launcher Applet." );
        try
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch( Exception e )
        {
            Log.log( e );
        }

        Log.log( "Overriding authentication mechanisms." );
        // Swaps in a fresh HTTP credential cache before installing UserCredentialManagement as the
        // process-wide Authenticator, so later credential requests start from an empty cache.
        AuthCacheValue.setAuthCache( new AuthCacheImpl() );
        Authenticator.setDefault( new UserCredentialManagement( this ) );

        // Each parameter is copied only when the page sets it, so an absent one leaves any
        // existing preference untouched. INSTLL_ALL_APPS is read under that exact spelling, though
        // getParameterInfo does not list it.
        String no_upload = getParameter( "WEB_INSTALLER_ONLY" );
        if( no_upload != null )
        	ApplicationOptions.get().get_runtime_preferences().put( "WEB_INSTALLER_ONLY", no_upload );
        String button_name = getParameter( "TOP_BUTTON_NAME" );
        if( button_name != null )
	       	ApplicationOptions.get().get_runtime_preferences().put( "TOP_BUTTON_NAME", button_name );
        button_name = getParameter( "BOTTOM_BUTTON_NAME" );
        if( button_name != null )
	       	ApplicationOptions.get().get_runtime_preferences().put( "BOTTOM_BUTTON_NAME", button_name );
        String install_all = getParameter( "INSTLL_ALL_APPS" );
        if( install_all != null )
        	ApplicationOptions.get().get_runtime_preferences().put( "INSTLL_ALL_APPS", install_all );

        // setup the content pane
        m_loader = new LatestApplicationLoader();
        m_loader.load_latest_class( getCodeBase() );
        try
        {
        	// invokeAndWait blocks until the UI is built on the event dispatch thread, so m_gui is
        	// read only after createUIClass has returned or failed.
        	SwingUtilities.invokeAndWait( new Runnable()
            {
                 public void run()
                 {
                     m_loader.createUIClass( ApplicationOptions.get().get_runtime_preferences(), getCodeBase(), getContentPane() );
                 }
             });
        }
        catch( Exception e )
        {
            System.err.println( "createGUI didn't successfully complete" );
            Log.log( e );
        }         
        m_gui = m_loader.m_gui;
    }

    public void stop()
    {
        call_gui( "stop" );
    }

    public void destroy()
    {
        call_gui( "destroy" );
    }

    // The UI may come from a newer launcher jar with its own class loader, so it is reached by name.
    void call_gui( String method )
    {
        try
        {
            // If start never produced a UI, m_gui is null, and the resulting NullPointerException
            // is caught and logged like a missing method.
            m_gui.getClass().getMethod( method ).invoke( m_gui );
        }
        catch( Exception e )
        {
            Log.log( e );
        }
    }
}
