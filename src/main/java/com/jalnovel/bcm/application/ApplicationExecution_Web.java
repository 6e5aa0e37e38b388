/*
 * Runs an application by opening its path in the web browser, and writes to the supplied log when
 * the launch reports failure.
 */
package com.jalnovel.bcm.application;

import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.net.WebBrowserLaunch;

public class ApplicationExecution_Web implements ApplicationExecution
{
	public void execute( Details details )
	{
		if( WebBrowserLaunch.openURL( details.m_path ) == false )
		{
			details.m_log.log( "Failed to open " + details.m_path );
		}
	}
}
