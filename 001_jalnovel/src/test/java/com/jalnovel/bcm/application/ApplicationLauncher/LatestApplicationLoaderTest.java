package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.stubs.DeviceWebServerStandIn;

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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LatestApplicationLoaderTest {

    /** Points the self-update host, its fallback and port at the loopback server. */
    static void update_from(DeviceWebServerStandIn server) {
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
        byte[] jar = new byte[20000];
        for (int i = 0; i < jar.length; i++)
            jar[i] = (byte) i;
        Files.createDirectories(site.resolve("support/tools/bcm"));
        Files.write(site.resolve("support/tools/bcm/Enforcer.jar"), jar);
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(site.toFile(), 0, null, null, null, null);
        // every connection that is not to loopback is sent to a closed loopback port and noted
        Vector<URI> elsewhere = new Vector<URI>();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("127.0.0.1"))
                    return List.of(Proxy.NO_PROXY);
                elsewhere.add(uri);
                return List.of(new Proxy(uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS,
                        new InetSocketAddress("127.0.0.1", 1)));
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) { }
        });
        update_from(server);
        try {
            LatestApplicationLoader loader = new LatestApplicationLoader();
            Files.deleteIfExists(Path.of(loader.local_enforcer_cache()));

            loader.load_latest_class(new URL("http://127.0.0.1:" + server.port() + "/device/"));

            assertArrayEquals(jar, Files.readAllBytes(Path.of(loader.local_enforcer_cache())));
            assertFalse(Files.exists(Path.of(loader.local_enforcer_cache() + ".tmp")));
            for (URI u : elsewhere)
                assertNotEquals("203.0.113.44", u.getHost());
        } finally {
            ProxySelector.setDefault(before);
            clear_update_host();
            server.stop();
        }
    }
}
