/*
 * Downloads one file by writing an HTTP/1.1 GET by hand to a plain or TLS socket.
 * RequestParameters holds the target and builds the request text. getFile opens the socket, going
 * through CreateSSLSocket when secure, and sends the request. It then checks the first read for
 * "200 OK", takes Content-Length, and writes body bytes to the destination until that count is
 * used up. main fills the parameters from command-line arguments and runs this path over TLS.
 */
package com.jalnovel.bcm.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;


/**
 * 
 * To enforce authenticated access the codebase uses basic authentication.
 * This wraps the username:password combo in a BASE64 string
 * in the request that is sent to the server.
 *
 */
public class CustomRemoteFile {
	public static class RequestParameters {
		public String m_host = ""; 
		public int    m_port = 0;
		public String m_username = "";
		public String m_password = "";
		public String m_filename = ""; 
		public long m_fileLength = 0;
		public String[] m_custom_headers = new String[0];

		public String GetBasicAuthentication() {
			String userpass = m_username +  ":" + m_password;
			// Example: user "a" and password "b" give "a:b", which encodes to "YTpi"; getBytes
			// uses the platform default charset.
			return java.util.Base64.getEncoder().encodeToString(userpass.getBytes());
		}

		/**
		 * Order is request line, Host with port, fixed User-Agent, optional Authorization, then
		 * each custom header on its own line.
		 */
		public String GetRequestString() {
			String req = "GET ";
			req += m_filename + " HTTP/1.1 \r\n";
			req += "Host: ";
			req += m_host;
			req += ":" + m_port;
			req += " \r\n";
			req += "User-Agent: Application Launcher 1.0 668e78bf61799223beb87fe92a013ae8cabcb5b6 \r\n";
			// Authorization is sent only when both username and password are non-empty.
			if (m_username.length() > 0 && m_password.length()> 0) {
				req += "Authorization: Basic ";
				req += GetBasicAuthentication();
				req += " \r\n";
			}

			int mx = m_custom_headers.length;
			for (int ix = 0; ix < mx; ++ix) {
				req += m_custom_headers[ix];
				req += "\r\n";
			}
			// This blank line ends the header block; without it the server waits for more headers.
			req += "\r\n";
			return req;
			
		}
	}

	// Helper STuff for HTTPS secure connections
	SocketFactory m_socketFactory;
	
	public static SocketFactory CreateSSLSocketFactory() throws Exception {
		SocketFactory socketFactory = null;
	    // Use the platform's default trust managers to validate certificate chains
	    SSLContext sock_ctx;
		try {
		    sock_ctx = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the platform defaults.
			sock_ctx.init(null, null, new SecureRandom());
			socketFactory = sock_ctx.getSocketFactory();
		} catch (Exception e) {
			throw e;
		}
		return socketFactory;
	}

	public Socket CreateSSLSocket(RequestParameters params) throws Exception {
		m_socketFactory = CreateSSLSocketFactory();
		Socket socket = null;
		try {
			socket = m_socketFactory.createSocket(params.m_host, params.m_port);
			if (socket instanceof SSLSocket) {
				SSLSocket ssl_socket = (SSLSocket)socket;
				SSLParameters ssl_params = ssl_socket.getSSLParameters();
				// Turns on host name checking against the server certificate, which a raw
				// SSLSocket does not do by default.
				ssl_params.setEndpointIdentificationAlgorithm("HTTPS");
				ssl_socket.setSSLParameters(ssl_params);
				// Handshaking here makes certificate or host name failures throw from this method.
				ssl_socket.startHandshake();
			}
		}
		catch(Exception e) {
			throw e;
		}
		return socket;
	}

	public CustomRemoteFile(RequestParameters param) {
		m_transferParams = param;
	}

	RequestParameters m_transferParams;
	
	public void getFile(boolean secure, String dest_file) throws Exception {
		Socket socket = null;
		FileOutputStream fos = null;
		try {

			//make socket.
			socket = (secure ? CreateSSLSocket(m_transferParams) : new Socket(m_transferParams.m_host, m_transferParams.m_port));


			InputStream  in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();

			out.write(m_transferParams.GetRequestString().getBytes());

			// Created only after the request is written, so a connection failure leaves no file.
			fos = new FileOutputStream(new File(dest_file));


			//  We expect 200 OK to be the first result it most everything works
			byte[] b = new byte[4096];
			int res = 0;
			// Expects the status line and all headers within this first read of at most 4096
			// bytes.
			res = in.read(b);
			String header = new String(b);
			if (! (header.indexOf("200 OK") != -1)) {
				System.out.print("Failed to download file");
				System.out.print(header);
				throw new Exception(header);
			}

			int content_length = 0;
			String[] resp = header.split("\r\n", 0);
			int mx = resp.length;
			String CONTENT_LENGTH_TAG = "Content-Length:"; 
			for (int ix = 0; ix < mx; ++ix) {
				int match_pos = -1;
				// The value is taken starting at the tag's length into the line and trimmed; if
				// several lines match, the last one wins.
				if ((match_pos = resp[ix].indexOf(CONTENT_LENGTH_TAG)) != -1) {
					String string_length = resp[ix].substring(CONTENT_LENGTH_TAG.length()).trim(); 
					content_length = new Integer(string_length);
				}
			}

			// Body bytes that came in the first read with the headers belong to the file too.
			int body_start = header.indexOf("\r\n\r\n") + 4;
			// Example: headers ending at index 100 and a 300-byte read give body_start 104, so 196
			// bytes are written and subtracted. No blank line makes indexOf return -1, giving 3,
			// which fails the test.
			if (body_start >= 4 && body_start < res) {
				fos.write(b, body_start, res - body_start);
				content_length -= res - body_start;
			}

			// Stops early on end of stream or an empty read.
			while (content_length > 0) {
				res = in.read(b);
				if (res > 0) {
					content_length -= res;
					fos.write(b, 0, res);
				}
				else
					break;
			}

			// Nonzero means the stream ended short or more bytes arrived than declared.
			if (content_length != 0)
				throw new Exception("Failed to download entire file");

			in.close();
			out.close();
		}
		catch(Exception e) {
			throw e;
		}
		finally {
			if (fos != null)
				fos.close();
			if (socket != null)
				socket.close();
		}
	}

	/**
	 * Arguments are host, port, username, password, request path and destination file; any error
	 * is printed, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			RequestParameters rp = new RequestParameters();
			rp.m_host     = args[0];
			rp.m_port     = new Integer(args[1]);
			rp.m_username = args[2];
			rp.m_password = args[3];

			rp.m_filename = args[4];
			CustomRemoteFile remote_file = new CustomRemoteFile(rp);
			remote_file.getFile(true, args[5]);
		}
		catch(Exception e) {
			System.out.print(e.toString());
		}
	}
}
