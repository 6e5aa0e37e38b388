package com.jalnovel.bcm.application;

import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Executor implements Runnable
{

	 public class ConsoleReader implements Runnable
	{
		Process m_proc;

		ConsoleReader( Process process )
		{
			m_proc = process;
		}

		public void run()
		{
			InputStream is = m_proc.getInputStream();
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

            // A quoted part is one argument; the last argument naming a path gives the folder
            Matcher st = Pattern.compile( "\"([^\"]*)\"|(\\S+)" ).matcher( m_command );
            Vector<String> cmd_list = new Vector<String>();
            while( st.find() )
            {
                cmd_list.add( st.group( 1 ) != null ? st.group( 1 ) : st.group( 2 ) );
                if( cmd_list.lastElement().contains( File.separator ) )
                {
                    _exec = cmd_list.lastElement();
                }
            }

			try
			{
                // Lets work out what the path would be
				int _cmd_start = _exec.lastIndexOf( File.separator );
                if( _cmd_start == -1 )
                {
                    Log.log( "command doesn't require a path " + m_command );
                }
                else
                {
                    _path = _exec.substring( 0, _cmd_start );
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
			pb.redirectErrorStream( true );

			Process p = pb.start();

			Thread t = new Thread( new ConsoleReader( p ) );
			t.start();

			p.waitFor();

			p.destroy();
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
		new Thread( this ).start();
	}

	public static void execute( String[] param )
	{
		String cmd = "";
		for( int ix=0; ix<param.length; ++ix )
		{
			cmd += "\"" + param[ix] + "\"";
			cmd += " ";
		}
		Executor.execute( cmd );
	}

	public static void execute( String param )
	{
		new Executor().init( param );
	}

}
