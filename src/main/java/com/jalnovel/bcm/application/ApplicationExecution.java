/*
 * Contract for running an application; Details carries its path, source URL, log and
 * installer-only flag.
 */
package com.jalnovel.bcm.application;

import com.jalnovel.bcm.log.Log;

import java.net.URL;

public interface ApplicationExecution
{
	public static class Details
	{
		public String m_path;
		public URL m_source;

		public Log m_log;

		public boolean m_installer_only;

	}

	public void execute( Details details );
}
