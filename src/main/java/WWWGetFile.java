/*
 * Downloads one file over TLS by sending a hand-built HTTP/1.1 GET with Basic authorization, then
 * writes the response body to a local file. main builds RequestParameters from six arguments and
 * hands them to WWWGetFile. getFile opens the socket through CreateSSLSocket, sends the request
 * and checks the first read for "200 OK". It then takes the body length from Content-Length and
 * writes body bytes while counting that length down to zero.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;


public class WWWGetFile {

	SocketFactory m_socketFactory; 
	RequestParameters m_transferParams;
	
	static class RequestParameters {
		
		public String m_host 		= "";
		public int m_port 			= 0;
		public String m_username 	= "";
		public String m_password 	= "";
		public String m_filename 	= "";
		public long  m_fileLength 	= 0L;
	
		public File m_file = null;
		
		public RequestParameters(
				String host, 
				int port, 
				String username, 
				String password,
				String local_file,
				String request_path ) throws Exception
		{
			m_host += host;
			m_port = port;
			
			m_username += username;
			m_password += password;
			m_filename += request_path;
			
			/*local file the download is written to*/
			try {
				m_file = new File( local_file );
			} catch ( Exception e ) {
				throw e;
			}
			
		}

		/***
		 * Get basic authentication, create User:Password and base64 encode.
		 * @return authentication string
		 */
		
		public String GetBasicAuthentication( )
		{
			// The user and password are joined with a colon, turned into bytes with the platform
			// charset and Base64-encoded; for example "a" and "b" give "a:b", which encodes to
			// "YTpi".
			String userpass = m_username + ":" + m_password;
			return java.util.Base64.getEncoder().encodeToString(userpass.getBytes());
		}
		
		/***
		 * Format a request 
		 * @return request string !
		 */
		public String GetRequestString()
		{
			String req = "GET ";
			
			// For path "/f.bin", host "h" and port 443 the first lines are "GET /f.bin HTTP/1.1
			// \r\n" and "Host: h:443 \r\n".
			req += m_filename + " HTTP/1.1 \r\n";
			req += "Host: ";
			req += m_host;
			req += ":";
			req += m_port;
			req += " \r\n" ;
			
			req += "User-Agent: BCM 1.0 \r\n";
			req += "Authorization: Basic ";
			req += GetBasicAuthentication();
			req += " \r\n" ;
			// This empty line ends the header block; without it the server keeps waiting for more
			// headers.
			req += "\r\n";
			
			return req;
		}
		
		public FileOutputStream getFileWriter( ) throws FileNotFoundException
		{
			return new FileOutputStream( m_file );
		}
		
	}
	
	public static SocketFactory CreateSSLSocketFactory( ) throws Exception
	{
		SocketFactory socketFactory = null;
		
        try {
			SSLContext sock_ctx = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the JVM's default ones.
			sock_ctx.init(null, null, new java.security.SecureRandom());
			socketFactory =  sock_ctx.getSocketFactory();
		} catch (Exception e) {
			throw e;
		}
        
        return socketFactory;
	}
	
	public Socket CreateSSLSocket( RequestParameters params ) throws Exception
	{
		/*a new socket factory is created for every socket*/
		m_socketFactory = CreateSSLSocketFactory( );
		
		Socket socket = null;
		try 
		{
			socket = m_socketFactory.createSocket(params.m_host, params.m_port);
			if ( socket instanceof SSLSocket )
			{
				SSLSocket sslSocket = (SSLSocket) socket;
				SSLParameters sslParams = sslSocket.getSSLParameters();
				// The "HTTPS" algorithm makes the handshake check the server certificate against
				// params.m_host.
				sslParams.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParams);
			}
		} catch (Exception e)
		{
			throw e;
		}
		
		return socket;
	}
	
	public WWWGetFile( RequestParameters param )
	{
		m_transferParams = param;
	}
	
	public void getFile( ) throws Exception {
		Socket 		socket 	= null;
		FileOutputStream fos = null;
		try {
			
			/*create socket*/
			socket 	= CreateSSLSocket( m_transferParams );
			/*get I/O streams */
			InputStream in 		= socket.getInputStream();
			OutputStream out	= socket.getOutputStream();
			
			/*write out request string*/
			out.write(m_transferParams.GetRequestString(  ).getBytes());
			
			// Opening the stream here creates or truncates the local file before the status is
			// checked.
			fos = m_transferParams.getFileWriter( );
			
			/*read back the response*/
			byte b[] = new byte[4096];
			
			/*read in the first 4096 bytes which will hopefully include the 
			 * protocol and header information*/
			int res = in.read(b);
			String header = new String(b);
			
			// Any response whose first read lacks "200 OK" is printed and thrown, and the finally
			// block closes the file and socket.
			if ( header.indexOf( "200 OK" ) == -1 )
			{
				System.out.print("Failed to download file");
				System.out.print(header);
				throw new Exception(header);
			}
			
			int content_length = 0;
			
			String [] resp = header.split("\r\n", 0);
			for ( int ix=0, mx=resp.length; ix < mx; ix++)
			{
				/*look for the magic content length number!*/
				int match_pos = -1;
				String CONTENT_LENGTH_TAG = "Content-Length:";
				if ( (match_pos = resp[ix].indexOf(CONTENT_LENGTH_TAG)) != -1 )
				{
					// If several lines match, the last one wins; if none match, content_length
					// stays 0.
					String string_length = resp[ix].substring( CONTENT_LENGTH_TAG.length()).trim();
					content_length = new Integer(string_length); 
				}
			}
			
			// Body bytes that came in the first read with the headers belong to the file too.
			int body_start = header.indexOf( "\r\n\r\n" ) + 4;
			// If no blank line is found, indexOf gives -1 and body_start becomes 3, so the check
			// needs 4 or more. With res 1000 and the blank line at index 200, body_start is 204
			// and 796 bytes are written.
			if ( body_start >= 4 && body_start < res )
			{
				fos.write( b, body_start, res - body_start );
				content_length -= res - body_start;
			}
			
			while( content_length > 0 )
			{
				res = in.read(b);
				
				if ( res <= 0 )
					break;
				
				content_length -= res;
				fos.write( b, 0, res );
			}
			
			// This also throws when more bytes arrived than declared, because the count then goes
			// negative.
			if ( content_length != 0 )
			{
				throw new Exception( "Failed to download entire file" );
			}
			
			in.close(); 
			out.close();
			
		} catch (Exception e) {
			throw e;
		} finally {
			if ( fos != null )
				fos.close();
			if ( socket != null )
				socket.close();
		}
	}
	
	public static void main(String[]args){
		try 
		{
			// Arguments are host, port, user, password, local file and request path; if any is
			// missing, the index error is caught and printed.
			RequestParameters rp = new RequestParameters( args[0], new Integer(args[1]),  args[2], args[3], args[4], args[5] );
			
			WWWGetFile downloader = new WWWGetFile ( rp );
			
			downloader.getFile( );
			
		} 
		catch (Exception e)
		{
			System.out.print ( e.toString() );
		}
	}
}
