/*
 * Stand-in for the device's web server, which is not to be had here. It serves a folder over
 * HTTP (or HTTPS with a keystore) on a loopback port: GET returns a file, PUT stores the request
 * body at that path. Given a user and password it asks for Basic credentials (401 with
 * WWW-Authenticate) before anything else. One request a connection, answered with
 * "Connection: close", as the launcher's own socket clients expect.
 *
 * java -cp Enforcer.jar com.jalnovel.stubs.DeviceWebServerStandIn FOLDER PORT [USER PASSWORD [KEYSTORE STOREPASS]]
 */
package com.jalnovel.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor binds a loopback socket and starts the accept loop on a daemon thread, so no
 * separate start call is needed, and each accepted connection is then handled on its own thread. A
 * request's path is resolved against the canonical root folder and refused with 403 when it leads
 * outside it. Header names are matched lower-cased, and a PUT reads exactly Content-Length bytes,
 * or zero when that header is absent.
 */
public class DeviceWebServerStandIn implements Runnable
{
	ServerSocket m_server;
	File m_root;
	String m_credentials;

	public DeviceWebServerStandIn(File root, int port, String user, String password, String keystore, String storepass) throws Exception
	{
		m_root = root.getCanonicalFile();
		if (user != null)
			m_credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		if (keystore == null)
			m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		else
		{
			KeyStore ks = KeyStore.getInstance(new File(keystore), storepass.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, storepass.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			m_server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}
		Thread t = new Thread(this, "device web server stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int port()
	{
		return m_server.getLocalPort();
	}

	public void stop()
	{
		try
		{
			m_server.close();
		}
		catch (Exception e)
		{
		}
	}

	public void run()
	{
		while (!m_server.isClosed())
		{
			try
			{
				Socket s = m_server.accept();
				new Thread(() -> handle(s)).start();
			}
			catch (Exception e)
			{
			}
		}
	}

	static String read_line(InputStream in) throws Exception
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return line.toString("ISO-8859-1");
	}

	void answer(OutputStream out, String status, String headers, byte[] body) throws Exception
	{
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
		out.write(body);
		out.flush();
	}

	void handle(Socket s)
	{
		try (Socket socket = s)
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String[] request = read_line(in).trim().split(" +");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = read_line(in); h.length() > 0; h = read_line(in))
			{
				int colon = h.indexOf(':');
				if (colon > 0)
					headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if (m_credentials != null && !m_credentials.equals(headers.get("authorization")))
			{
				answer(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"device\"\r\n", new byte[0]);
				return;
			}
			File f = new File(m_root, new URI(request[1]).getPath()).getCanonicalFile();
			if (!f.toPath().startsWith(m_root.toPath()))
				answer(out, "403 Forbidden", "", new byte[0]);
			else if (request[0].equals("PUT"))
			{
				byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
				new DataInputStream(in).readFully(body);
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), body);
				System.out.println("stored " + f);
				answer(out, "201 Created", "", new byte[0]);
			}
			else if (f.isFile())
				answer(out, "200 OK", "", Files.readAllBytes(f.toPath()));
			else
				answer(out, "404 Not Found", "", new byte[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception
	{
		DeviceWebServerStandIn s = new DeviceWebServerStandIn(new File(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null,
				args.length > 5 ? args[4] : null, args.length > 5 ? args[5] : null);
		System.out.println("Device web server stand-in serving " + s.m_root + " on 127.0.0.1:" + s.port());
		s.run();
	}
}
