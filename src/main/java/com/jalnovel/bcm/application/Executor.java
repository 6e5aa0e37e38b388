/*
 * Runs an external command on a background thread. The command string is split into arguments, and
 * the working directory is the folder of the last argument containing a path separator. The
 * process starts with JAVA_HOME set and the running JRE's bin folder put first on Path. A
 * ConsoleReader drains its merged output while the runner waits for exit.
 */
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
				// Output is read and thrown away so the child never stalls on a full pipe; stderr
				// is merged into this stream, so one reader is enough.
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
			String work_dir = File.separator;

			String exec = m_command;

            // A quoted part is one argument; the last argument naming a path gives the folder
            Matcher arg_matcher = Pattern.compile( "\"([^\"]*)\"|(\\S+)" ).matcher( m_command );
            Vector<String> cmd_list = new Vector<String>();
            while( arg_matcher.find() )
            {
                // For example, "C:\Apps\tool.exe" -x on Windows yields C:\Apps\tool.exe without
                // quotes, then -x, and the first becomes exec.
                cmd_list.add( arg_matcher.group( 1 ) != null ? arg_matcher.group( 1 ) : arg_matcher.group( 2 ) );
                if( cmd_list.lastElement().contains( File.separator ) )
                {
                    exec = cmd_list.lastElement();
                }
            }

			try
			{
                // Lets work out what the path would be
				int cmd_start = exec.lastIndexOf( File.separator );
                if( cmd_start == -1 )
                {
                    Log.log( "command doesn't require a path " + m_command );
                }
                else
                {
                    work_dir = exec.substring( 0, cmd_start );
                    // A token that kept an unpaired quote, such as "C:\x, gives the folder "C:, so
                    // everything up to the quote is dropped, leaving C:.
                    int path_begin = work_dir.indexOf( "\"" );
                    if( path_begin != -1 )
                    {
                        work_dir = work_dir.substring( path_begin + 1, work_dir.length() );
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

			pb.directory( new File( work_dir ) );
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

	public void init( String command )
	{
		m_command = command;
		new Thread( this ).start();
	}

	/**
	 * Quotes each element and joins them with spaces, so {"a b", "c"} becomes "a b" "c" with a
	 * trailing space, which the splitter turns back into two arguments.
	 */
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
