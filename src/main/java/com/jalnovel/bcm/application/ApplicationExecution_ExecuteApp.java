package com.jalnovel.bcm.application;

import com.jalnovel.bcm.log.Log;

import java.io.File;

public class ApplicationExecution_ExecuteApp implements ApplicationExecution
{
	public void execute( Details details )
	{
		String exec = details.m_path;
		try
		{
			if( new File( exec ).exists() )
			{
				// Web pages are opened through explorer, batch files through cmd.exe; the path is
				// quoted, so one with spaces stays one argument.
				String path = "\"" + exec + "\"";
				if( exec.contains( ".htm" ) )
				{
					exec = "explorer " + path;
				}
				else if( exec.contains( ".bat" ) )
				{
					exec = "cmd.exe /C " + path;
				}
				else
				{
					exec = path;
				}
				Executor.execute( exec + " " + (details.m_installer_only == false ? details.m_source.getHost() : "") );
			}
		}
		catch( Exception e )
		{
			Log.log( e );
		}

	}
}
