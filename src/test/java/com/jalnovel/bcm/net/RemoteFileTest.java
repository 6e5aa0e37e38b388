/*
 * Checks RemoteFile.download against a local HTTPS server that uses a freshly generated
 * self-signed key. The download must fail, returning false and creating no file, until the
 * JVM-wide default SSL socket factory is replaced by one that trusts that key; then it must
 * succeed. It also checks RemoteFile.upload against DeviceWebServerStandIn: a PUT to an open
 * server stores the file under its root, while a PUT to a server that asks for credentials fails
 * and stores nothing.
 */
package com.jalnovel.bcm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.stubs.DeviceWebServerStandIn;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteFileTest {

	@TempDir
	Path m_dir;

	@Test
	void downloadsOverHttpsOnlyWhenTheServerCertificateIsTrusted() throws Exception
	{
		/*a self-signed key for the host connected to, which the machine does not trust yet*/
		Path ks = m_dir.resolve("server.p12");
		char[] pw = "changeit".toCharArray();
		Process p = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "s", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-validity", "2").inheritIO().start();
		// A nonzero exit means no keystore was written, so the test stops here rather than failing
		// later on load.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks.toFile()), pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(store, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents the generated key, and the trust and
		// randomness come from the defaults.
		ssl.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
		// URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/f", ex -> {
			byte[] body = "payload".getBytes();
			// The known length, 7 bytes for "payload", is sent as Content-Length.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Saved because the default factory is shared by every HttpsURLConnection in the JVM and
		// is restored in finally.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			Path dest = m_dir.resolve("out.txt");
			URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/f");
			// Under the machine's own trust, the self-signed certificate is rejected, so download
			// must report false and leave no partial file behind.
			assertFalse(RemoteFile.download(url, dest.toString(), new IoProgress.NullProgress()));
			assertFalse(Files.exists(dest));

			/*the server's certificate added to what the machine trusts*/
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			// Trust is built from the same keystore, so the server's own certificate is what
			// becomes trusted.
			tmf.init(store);
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
			// The second download only succeeds if RemoteFile's connection takes this new default.
			HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
			assertTrue(RemoteFile.download(url, dest.toString(), new IoProgress.NullProgress()));
			assertEquals("payload", Files.readString(dest));
		}
		finally {
			// Restored even on failure so that later tests see the original trust.
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			server.stop(0);
		}
	}

	@Test
	void uploadPutsFileAndFailsWhenRefused() throws Exception
	{
		Path src = Files.writeString(m_dir.resolve("custom.xml"), "<config/>");
		Path root = Files.createDirectories(m_dir.resolve("root"));
		// Port 0, no user and no keystore: plain HTTP without authentication.
		DeviceWebServerStandIn open = new DeviceWebServerStandIn(root.toFile(), 0, null, null, null, null);
		// This server shares the root with the open one but answers every request with 401 unless
		// it is sent Basic credentials for admin and secret.
		DeviceWebServerStandIn locked = new DeviceWebServerStandIn(root.toFile(), 0, "admin", "secret", null, null);
		try {
			String path = "/oam/em.web.admin/al_control_file.xml";
			assertTrue(RemoteFile.upload(new URL("http://127.0.0.1:" + open.port() + path), src.toString(), new IoProgress.NullProgress()));
			// substring(1) drops the leading slash so that the path resolves under root instead of
			// as an absolute path.
			assertEquals("<config/>", Files.readString(root.resolve(path.substring(1))));
			/*no credentials for a device that asks for them: 401*/
			assertFalse(RemoteFile.upload(new URL("http://127.0.0.1:" + locked.port() + "/other.xml"), src.toString(), new IoProgress.NullProgress()));
			// The refused PUT must leave nothing on disk.
			assertFalse(root.resolve("other.xml").toFile().exists());
		}
		finally {
			open.stop();
			locked.stop();
		}
	}
}
