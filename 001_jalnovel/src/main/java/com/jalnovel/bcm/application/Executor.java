package com.jalnovel.bcm.application;

import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Executor implements Runnable
{

	 public class ConsoleReader implements Runnable
	{
		WeakReference m_proc;

		ConsoleReader( WeakReference process )
		{
			m_proc = process;
		}

		public void run()
		{
			InputStream is = ((Process)m_proc.get()).getInputStream();
			try
			{
				int i = 0;
				while( ( i = is.read() ) != -1 )
				{
				}
			}
			catch( Exception e )
			{
			}
			try
			{
				is.close();
			}
			catch( Exception e )
			{
			}
		}
	}

	String m_command;

	public void run()
	{
		try
		{

			String java_home = System.getProperty( "java.home" );
			String _path = File.separator;

			String _exec = m_command;

            StringTokenizer st = new StringTokenizer( m_command );
            Vector<String> cmd_list = new Vector<String>();
            while( st.hasMoreElements() )
            {
                cmd_list.add( st.nextToken() );
            }

			try
			{
                // Lets work out what the path would be
				int _cmd_start = m_command.lastIndexOf( File.separator );
                if( _cmd_start == -1 )
                {
                    Log.log( "command doesn't require a path " + m_command );
                }
                else
                {
                    _path = m_command.substring( 0, _cmd_start );
                    int _path_begin = _path.indexOf( "\"" );
                    if( _path_begin != -1 )
                    {
                        _path = _path.substring( _path_begin + 1, _path.length() );
                    }
                }
            }
            catch( Exception e )
            {
            }

            ProcessBuilder pb = new ProcessBuilder( cmd_list );
			Map<String, String> env = pb.environment();

			env.put( "JAVA_HOME", java_home );
			String path = env.get( "Path" );
			path = java_home + File.separator + "bin" + File.pathSeparator + path;
			env.put( "Path", path );

			pb.directory( new File( _path ) );

			WeakReference<Process> p = new WeakReference<Process>(pb.start());

			Thread t = new Thread( new ConsoleReader( p ) );
			t.start();

			p.get().wait();

			p.get().destroy();
		}
		catch( IllegalMonitorStateException imse )
		{
			// Thrown by the wait() above, which is called without owning the
			// process monitor; ignored.
		}
		catch( Exception e )
		{
			Log.log( "Failed the execution of " + m_command );
			Log.log( e );
		}
	}

	public void init( String s )
	{
		m_command = s;
		WeakReference<Thread> t = new WeakReference<Thread>(new Thread( this ));
		t.get().start();
	}

	public static void execute( String[] param )
	{
		String cmd = "";
		for( int ix=0; ix<param.length; ++ix )
		{
			cmd += param[ix];
			cmd += " ";
		}
		Executor.execute( cmd );
	}

	public static void execute( String param )
	{
		WeakReference<Executor> wr = new WeakReference<Executor>(new Executor());
		wr.get().init( param );
	}

}
