/*
 * Checks that LatestApplicationLoader downloads the launcher jar from the self-update host and
 * stores it as the cached launcher, and that when several newer jars are offered it keeps the
 * highest version. The update host, the fallback and the port come from system properties that
 * update_from sets and clear_update_host removes; LauncherStartTest uses the same pair. Each test
 * installs its own ProxySelector so that requests to other hosts either fail on loopback or reach
 * a second loopback server. The old selector, the properties and the servers are restored in
 * finally.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LatestApplicationLoaderTest {

    /** Points the self-update host, its fallback and port at the loopback server. */
    static void update_from(DeviceWebServerStandIn server) {
        // Host and fallback are both loopback, so neither the first lookup nor the fallback can
        // leave the machine; the port is read from the running server.
        System.setProperty("launcher.update.host", "127.0.0.1");
        System.setProperty("launcher.update.fallback", "127.0.0.1");
        System.setProperty("launcher.update.port", Integer.toString(server.port()));
    }

    static void clear_update_host() {
        System.clearProperty("launcher.update.host");
        System.clearProperty("launcher.update.fallback");
        System.clearProperty("launcher.update.port");
    }

    @Test
    void fetchedJarFromUpdateHostBecomesTheCachedLauncher(@TempDir Path site) throws Exception {
        // The 20000 bytes count upward and wrap every 256 through the byte cast, so a truncated or
        // reordered download makes assertArrayEquals fail.
        byte[] jar = new byte[20000];
        for (int i = 0; i < jar.length; i++)
            jar[i] = (byte) i;
        Files.createDirectories(site.resolve("support/tools/bcm"));
        // The jar is served from support/tools/bcm/Enforcer.jar under the site root, the path the
        // loader must fetch for the assertions below to pass.
        Files.write(site.resolve("support/tools/bcm/Enforcer.jar"), jar);
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(site.toFile(), 0, null, null, null, null);
        // every connection that is not to loopback is sent to a closed loopback port and noted
        Vector<URI> elsewhere = new Vector<URI>();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Loopback goes direct. Any other URI is recorded in elsewhere and routed through
                // loopback port 1, as an HTTP proxy for http and https and as SOCKS otherwise.
                if (uri.getHost().equals("127.0.0.1"))
                    return List.of(Proxy.NO_PROXY);
                elsewhere.add(uri);
                return List.of(new Proxy(uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                        new InetSocketAddress("127.0.0.1", 1)));
            }
            // Connection failures are ignored, so the loader sees only its own connect error.
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
        });
        update_from(server);
        try {
            LatestApplicationLoader loader = new LatestApplicationLoader();
            // Deleting any earlier cached jar first means the bytes compared below can only come
            // from this download.
            Files.deleteIfExists(Path.of(loader.local_enforcer_cache()));

            // The device URL points at the same loopback server as the update host.
            loader.load_latest_class(new URL("http://127.0.0.1:" + server.port() + "/device/"));

            assertArrayEquals(jar, Files.readAllBytes(Path.of(loader.local_enforcer_cache())));
            // No .tmp file remains next to the cache, so the download's temporary file does not
            // outlive a successful fetch.
            assertFalse(Files.exists(Path.of(loader.local_enforcer_cache() + ".tmp")));
            // Whatever other hosts the loader tried, none of them was this address.
            for (URI u : elsewhere)
                assertNotEquals("203.0.113.44", u.getHost());
        } finally {
            ProxySelector.setDefault(before);
            clear_update_host();
            server.stop();
        }
    }

    /** A launcher jar whose Version gives the version. */
    static byte[] launcher_jar(Path dir, String version) throws Exception {
        // Compiles a one-method Version class at run time with the system compiler, which needs a
        // JDK; run returns 0 on success. Only the class file is then packed into an in-memory jar,
        // so each jar reports the given version through Version.version().
        Path src = Files.createDirectories(dir.resolve(version)).resolve("Version.java");
        Files.writeString(src, "package com.jalnovel.bcm.application.ApplicationLauncher;"
                + " public class Version { public static String version() { return \"" + version + "\"; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.getParent().toString(), src.toString()));
        // The entry path must match the package of the generated source, or the class cannot be
        // loaded from the jar.
        String name = "com/jalnovel/bcm/application/ApplicationLauncher/Version.class";
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream jos = new JarOutputStream(jar)) {
            jos.putNextEntry(new JarEntry(name));
            jos.write(Files.readAllBytes(src.getParent().resolve(name)));
        }
        return jar.toByteArray();
    }

    @Test
    void newestOfSeveralNewerLaunchersIsKept(@TempDir Path dir) throws Exception {
        byte[] newest = launcher_jar(dir, "9.0");
        // The update host serves the 9.0 jar, and the mirrors server serves the 8.0 jar at the
        // same relative path.
        Files.write(Files.createDirectories(dir.resolve("update/support/tools/bcm")).resolve("Enforcer.jar"), newest);
        Files.write(Files.createDirectories(dir.resolve("vendor/support/tools/bcm")).resolve("Enforcer.jar"), launcher_jar(dir, "8.0"));
        DeviceWebServerStandIn update_host = new DeviceWebServerStandIn(dir.resolve("update").toFile(), 0, null, null, null, null);
        DeviceWebServerStandIn mirrors = new DeviceWebServerStandIn(dir.resolve("vendor").toFile(), 0, null, null, null, null);
        // the vendor's and the mirror's addresses reach the loopback "mirrors" server as a proxy
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every non-loopback host is sent through the mirrors server as an HTTP proxy, so
                // any vendor or mirror URL the loader tries is answered from the vendor folder.
                return List.of(uri.getHost().equals("127.0.0.1") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", mirrors.port())));
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
        });
        update_from(update_host);
        try {
            LatestApplicationLoader loader = new LatestApplicationLoader();
            loader.load_latest_class(new URL("http://127.0.0.1:" + update_host.port() + "/device/"));

            // Version 9.0 is read back through m_ucl, and the cache holds the 9.0 bytes, so the
            // 8.0 jar fetched through the proxy did not displace the newest one.
            assertEquals("9.0", loader.get_version(loader.m_ucl));
            assertArrayEquals(newest, Files.readAllBytes(Path.of(loader.local_enforcer_cache())));
        } finally {
            ProxySelector.setDefault(before);
            clear_update_host();
            update_host.stop();
            mirrors.stop();
        }
    }
}
