// Stands in for the web browser's Java plug-in, which is not to be had here. A window hosts the
// applet named on the command line: it hands it the code base and NAME=VALUE parameters given
// there, calls init() and start(), and stop() and destroy() when the window closes, then exits.
// showDocument() prints the URL it is handed.
//
// java -cp Enforcer.jar com.jalnovel.stubs.AppletHostStandIn APPLET_CLASS CODE_BASE_URL [NAME=VALUE ...]
package com.jalnovel.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHostStandIn extends JFrame implements AppletStub, AppletContext
{
	Applet m_applet;
	URL m_code_base;
	Map<String, String> m_params;

	public AppletHostStandIn( Applet applet, URL code_base, Map<String, String> params )
	{
		super( applet.getClass().getSimpleName() );
		m_applet = applet;
		m_code_base = code_base;
		m_params = params;
		m_applet.setStub( this );
		add( m_applet );
		setSize( 870, 395 );
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				m_applet.stop();
				m_applet.destroy();
				dispose();
				System.exit( 0 );
			}
		});
	}

	// AppletStub

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return m_code_base;
	}

	public URL getCodeBase()
	{
		return m_code_base;
	}

	public String getParameter( String name )
	{
		return m_params.get( name );
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize( int width, int height )
	{
	}

	// AppletContext

	public void showDocument( URL url )
	{
		System.out.println( "showDocument: " + url );
	}

	public void showDocument( URL url, String target )
	{
		showDocument( url );
	}

	public void showStatus( String status )
	{
	}

	public Applet getApplet( String name )
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration( Collections.singletonList( m_applet ) );
	}

	public AudioClip getAudioClip( URL url )
	{
		return null;
	}

	public Image getImage( URL url )
	{
		return null;
	}

	public void setStream( String key, InputStream stream )
	{
	}

	public InputStream getStream( String key )
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.emptyIterator();
	}

	public static void main( String[] args ) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		for( int ix = 2; ix < args.length; ++ix )
		{
			int eq = args[ix].indexOf( '=' );
			params.put( args[ix].substring( 0, eq ), args[ix].substring( eq + 1 ) );
		}
		Applet applet = (Applet)Class.forName( args[0] ).getConstructor().newInstance();
		AppletHostStandIn host = new AppletHostStandIn( applet, new URL( args[1] ), params );
		host.setVisible( true );
		applet.init();
		applet.start();
	}
}
