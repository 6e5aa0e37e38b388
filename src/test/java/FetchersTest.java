/*
 * Checks that CustomRemoteFile and WWWGetFile both download a file over HTTPS with basic
 * credentials from a DeviceWebServerStandIn, and that a wrong password leaves the output file
 * empty. The test makes its own key pair and trusts it through the JSSE trust store properties.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.net.CustomRemoteFile;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FetchersTest {

    @Test
    void bothFetchersGetAFileOverHttpsWithBasicCredentials(@TempDir Path dir) throws Exception {
        Path ks = dir.resolve("device.p12");
        assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keystore", ks.toString(), "-storepass", "changeit",
                "-alias", "device", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .inheritIO().start().waitFor());
        byte[] body = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run.
        new Random(1).nextBytes(body);
        Files.write(dir.resolve("file.bin"), body);
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(dir.toFile(), 0, "admin", "secret", ks.toString(), "changeit");
        System.setProperty("javax.net.ssl.trustStore", ks.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            String port = Integer.toString(server.port());
            CustomRemoteFile.main(new String[] { "127.0.0.1", port, "admin", "secret", "/file.bin", dir.resolve("a").toString() });
            // The two fetchers take the remote path and the local path in opposite orders.
            WWWGetFile.main(new String[] { "127.0.0.1", port, "admin", "secret", dir.resolve("b").toString(), "/file.bin" });
            CustomRemoteFile.main(new String[] { "127.0.0.1", port, "admin", "wrong", "/file.bin", dir.resolve("c").toString() });

            assertArrayEquals(body, Files.readAllBytes(dir.resolve("a")));
            assertArrayEquals(body, Files.readAllBytes(dir.resolve("b")));
            // Files.size would throw if the file were missing, so the file must exist with no
            // bytes in it.
            assertEquals(0, Files.size(dir.resolve("c")));
        } finally {
            // The properties are cleared so that later tests in the same JVM do not use this trust
            // store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop();
        }
    }
}
