/*
 * Drives UserCredentialManagement as the JVM-wide java.net Authenticator in three cases. When
 * credentials for the host are already stored, they are handed over with no prompt. When the
 * stored credentials are empty, a PasswordPrompt appears and its typed answer is both used and
 * stored. Pressing Cancel gives no credentials and stores nothing. Each case saves the stored user
 * id, password and the AutoLogin and StoreCredentials flags beforehand and puts them back
 * afterwards, since the cases overwrite them in the shared options. The asking thread blocks while
 * a prompt is open, so the request runs on another thread while the test thread finds the dialog,
 * fills it in and clicks a button.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.net.RemoteFile;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens a real dialog: run with a display (xvfb-run). Each case has its own server port,
// because java.net keeps credentials per host, port and realm.
class UserCredentialManagementTest {
    /**
     * Serves both as the URL host and as the suffix of the option keys, so the credentials written
     * here are the ones looked up for that host.
     */
    static final String HOST = "localhost";
    ApplicationOptions m_ao = ApplicationOptions.get();
    /**
     * Values read in save(), in the order user id, password, AutoLogin, StoreCredentials, which
     * restore() relies on.
     */
    String[] m_saved;

    @TempDir
    Path m_dir;

    @BeforeEach
    void save() {
        // Read with get_munge so that restore() can write them back with put_munge in the same
        // stored form.
        m_saved = new String[] { m_ao.get_munge(ApplicationOptions.USERID + HOST, ""), m_ao.get_munge(ApplicationOptions.PASSWORD + HOST, ""),
                m_ao.get("AutoLogin", "true"), m_ao.get("StoreCredentials", "true") };
        // Both flags are forced on for every case; with StoreCredentials on, the prompt case
        // expects its answer to end up in the options.
        m_ao.put("AutoLogin", "true");
        m_ao.put("StoreCredentials", "true");
    }

    @AfterEach
    void restore() {
        // The default Authenticator is global to the JVM, so it is cleared before the next case
        // installs its own.
        Authenticator.setDefault(null);
        m_ao.put_munge(ApplicationOptions.USERID + HOST, m_saved[0]);
        m_ao.put_munge(ApplicationOptions.PASSWORD + HOST, m_saved[1]);
        m_ao.put("AutoLogin", m_saved[2]);
        m_ao.put("StoreCredentials", m_saved[3]);
    }

    /**
     * Writes the file the server hands out, installs a fresh UserCredentialManagement, and starts
     * the download on a pool thread so a prompt can block the download without blocking the test.
     */
    CompletableFuture<String> fetch_protected(DeviceWebServerStandIn server) throws Exception {
        Files.writeString(m_dir.resolve("f.txt"), "data");
        Authenticator.setDefault(new UserCredentialManagement(new JPanel()));
        URL u = new URL("http://" + HOST + ":" + server.port() + "/f.txt");
        // The callers expect "data\n" although the file holds "data", so the returned string ends
        // each line with a newline.
        return CompletableFuture.supplyAsync(() -> RemoteFile.download_to_string(u, new IoProgress.NullProgress()));
    }

    @Test
    void storedCredentialsLogInWithoutDialog() throws Exception {
        m_ao.put_munge(ApplicationOptions.USERID + HOST, "op");
        m_ao.put_munge(ApplicationOptions.PASSWORD + HOST, "pw");
        // Port 0 with server.port() gives each case its own port; the server asks for user op and
        // password pw, the same pair stored above.
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(m_dir.toFile(), 0, "op", "pw", null, null);
        try {
            // a dialog would block the download until the timeout
            assertEquals("data\n", fetch_protected(server).get(20, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    @Test
    void promptsWhenNothingStoredAndStoresTheAnswer() throws Exception {
        m_ao.put_munge(ApplicationOptions.USERID + HOST, "");
        m_ao.put_munge(ApplicationOptions.PASSWORD + HOST, "");
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(m_dir.toFile(), 0, "op", "pw", null, null);
        PasswordPrompt p = null;
        // set up before the dialog shows: its class set-up takes the toolkit lock, which can deadlock with the X event thread
        Class.forName(MouseEvent.class.getName());
        try {
            CompletableFuture<String> body = fetch_protected(server);
            // The prompt only appears once the server has asked for credentials, so answer() runs
            // after the download has started and polls for the window.
            p = answer("Ok");
            assertEquals("data\n", body.get(20, TimeUnit.SECONDS));
            assertEquals("op", m_ao.get_munge(ApplicationOptions.USERID + HOST, ""));
            // Shows the typed answer was stored under this host, since StoreCredentials is on.
            assertEquals("pw", m_ao.get_munge(ApplicationOptions.PASSWORD + HOST, ""));
        } finally {
            server.stop();
            if (p != null) {
                PasswordPrompt d = p;
                // Both the prompt and its owner window are disposed on the event thread so no
                // window is left showing for the next case.
                SwingUtilities.invokeAndWait(() -> { d.dispose(); d.getOwner().dispose(); });
            }
        }
    }

    @Test
    void cancelHandsOnNoCredentialsAndStoresNothing() throws Exception {
        m_ao.put_munge(ApplicationOptions.USERID + HOST, "");
        m_ao.put_munge(ApplicationOptions.PASSWORD + HOST, "");
        Authenticator.setDefault(new UserCredentialManagement(new JPanel()));
        PasswordPrompt p = null;
        Class.forName(MouseEvent.class.getName());
        try {
            // Asks the Authenticator directly, with no server, for host localhost on port 80 with
            // prompt "device" and scheme "basic".
            CompletableFuture<PasswordAuthentication> asked = CompletableFuture.supplyAsync(() -> Authenticator.requestPasswordAuthentication(
                    HOST, InetAddress.getLoopbackAddress(), 80, "http", "device", "basic"));
            p = answer("Cancel");
            // null is what Authenticator.requestPasswordAuthentication returns when the handler
            // gives no credentials.
            assertNull(asked.get(20, TimeUnit.SECONDS));
            assertEquals("", m_ao.get_munge(ApplicationOptions.USERID + HOST, ""));
        } finally {
            if (p != null) {
                PasswordPrompt d = p;
                SwingUtilities.invokeAndWait(() -> { d.dispose(); d.getOwner().dispose(); });
            }
        }
    }

    /** Waits for the prompt, types op and pw and presses the button. */
    static PasswordPrompt answer(String button) throws Exception {
        PasswordPrompt p = null;
        // Checks every 50 ms, up to 200 times, so it waits at most about 10 seconds for a showing
        // PasswordPrompt.
        for (int i = 0; p == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof PasswordPrompt && w.isShowing())
                    p = (PasswordPrompt) w;
        }
        PasswordPrompt d = p;
        SwingUtilities.invokeAndWait(() -> {
            d.m_user_id_field.setText("op");
            d.m_password_field.setText("pw");
            for (Component c : d.getContentPane().getComponents())
                if (c instanceof JButton && ((JButton) c).getText().equals(button))
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
        });
        return p;
    }
}
