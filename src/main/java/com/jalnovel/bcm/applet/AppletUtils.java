/*
 * Lazily created shared holder for the running applet. It lets other code check whether it runs
 * inside a browser and open a URL in a new browser window through the applet context.
 */
package com.jalnovel.bcm.applet;

import java.applet.Applet;
import java.net.URL;

public class AppletUtils
{
	Applet m_applet = null;

    static AppletUtils m_utils;

	public static AppletUtils get()
	{
		if( m_utils == null )
            m_utils = new AppletUtils();
		return m_utils;
	}

	public void set_applet( Applet applet )
	{
		m_applet = applet;
	}

	public boolean is_an_applet()
	{
		return m_applet != null;
	}

	public void web_launch( URL u ) throws Exception
	{
		if( !is_an_applet() )
		{
			throw new Exception( "Trying to invoke a url on non-applet" );
		}
		m_applet.getAppletContext().showDocument( u, "_blank" );
	}

}
