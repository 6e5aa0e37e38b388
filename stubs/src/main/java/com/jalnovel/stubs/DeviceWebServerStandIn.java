/*
 * Stand-in for the device's web server, which is not to be had here. It serves a folder over
 * HTTP (or HTTPS with a keystore) on a loopback port: GET returns a file, PUT stores the request
 * body at that path. Given a user and password it asks for Basic credentials (401 with
 * WWW-Authenticate) before anything else.
 *
 * java -cp Enforcer.jar com.jalnovel.stubs.DeviceWebServerStandIn FOLDER PORT [USER PASSWORD [KEYSTORE STOREPASS]]
 */
package com.jalnovel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeviceWebServerStandIn
{
	HttpServer m_server;
	File m_root;
	String m_credentials;

	public DeviceWebServerStandIn(File root, int port, String user, String password, String keystore, String storepass) throws Exception
	{
		m_root = root.getCanonicalFile();
		if (user != null)
			m_credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		if (keystore == null)
			m_server = HttpServer.create(address, 0);
		else
		{
			KeyStore ks = KeyStore.getInstance(new File(keystore), storepass.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, storepass.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			m_server = https;
		}
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int port()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	void handle(HttpExchange ex)
	{
		try
		{
			if (m_credentials != null && !m_credentials.equals(ex.getRequestHeaders().getFirst("Authorization")))
			{
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
				ex.sendResponseHeaders(401, -1);
				return;
			}
			File f = new File(m_root, ex.getRequestURI().getPath()).getCanonicalFile();
			if (!f.toPath().startsWith(m_root.toPath()))
			{
				ex.sendResponseHeaders(403, -1);
				return;
			}
			if (ex.getRequestMethod().equals("PUT"))
			{
				f.getParentFile().mkdirs();
				try (InputStream in = ex.getRequestBody())
				{
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				System.out.println("stored " + f);
				ex.sendResponseHeaders(201, -1);
				return;
			}
			if (!f.isFile())
			{
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, f.length());
			try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody())
			{
				in.transferTo(out);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		DeviceWebServerStandIn s = new DeviceWebServerStandIn(new File(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null,
				args.length > 5 ? args[4] : null, args.length > 5 ? args[5] : null);
		System.out.println("Device web server stand-in serving " + s.m_root + " on 127.0.0.1:" + s.port());
	}
}
