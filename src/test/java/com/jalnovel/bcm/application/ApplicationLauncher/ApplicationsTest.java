/*
 * Runs the launcher's application handling end to end against a local web server. serve publishes
 * a launcher list and App's zip, run dispatches a validate-and-execute event shaped like the
 * launcher window's, answer clicks the licence dialog, and the finishing progress message is taken
 * from a queue. Tests cover an install followed by cached runs and an upgrade, a broken update
 * that keeps the old version, a declined licence, the applet's install-all mode, and a cache path
 * with a space. Each test gets its own cache, user home and event thread, and the old settings are
 * restored after it.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.applet.AppletLauncherApplet;
import com.jalnovel.bcm.applet.AppletUtils;
import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.awt.Window;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens real windows: run with a display (xvfb-run). Needs stubs/bin (cmd.exe) first on PATH.
class ApplicationsTest {

    /**
     * These are the progress messages that end a run. Only these are queued, so the queue holds
     * one entry per finished run.
     */
    static final List<String> END = List.of("Launching...", "Done.", "Download failed.", "EULA not accepted.", "Unable to unpackage.");

    @TempDir
    Path m_dir;
    DeviceWebServerStandIn m_server;
    URL m_base;
    String m_home, m_user_home;
    /**
     * The listener fills the queue on the event thread while the test thread polls it, hence a
     * blocking queue.
     */
    LinkedBlockingQueue<String> m_ends = new LinkedBlockingQueue<String>();

    @BeforeEach
    void start() throws Exception {
        // Shutting down before as well as after means listeners left behind by earlier tests are
        // gone.
        stop_events();
        m_home = ApplicationOptions.get().cache();
        ApplicationOptions.get().put(ApplicationOptions.BCM_HOME, p("cache").toString());
        ApplicationOptions.get().set_runtime_option("SHOW_ULAW_ALWAYS", "true");
        // Desktop exists before user.home is moved here, because the shortcut is expected at
        // Desktop/App.lnk.
        Files.createDirectories(p("Desktop"));
        m_user_home = System.setProperty("user.home", m_dir.toString());
        // With null credentials and keystore, the server is reached over plain http, as m_base
        // shows.
        m_server = new DeviceWebServerStandIn(Files.createDirectories(p("www")).toFile(), 0, null, null, null, null);
        m_base = new URL("http://127.0.0.1:" + m_server.port() + "/");
        new Applications().init();
        listen();
    }

    void listen() {
        EnforcerEvent.ed().add_event_listener(e -> {
            // Only finishing events carrying one of the END messages are queued, and other
            // progress events are ignored.
            if (e.operation() == EnforcerEvent.APPLICATION_PROGRESS_FINISHED && END.contains(e.data().get(EnforcerEvent.PROGRESS_MSG)))
                m_ends.add((String) e.data().get(EnforcerEvent.PROGRESS_MSG));
        });
    }

    @AfterEach
    void stop() throws Exception {
        // A licence dialog left open by a failed test is closed, so that a later answer does not
        // find it.
        for (Window w : Window.getWindows())
            if (w instanceof EULAView)
                SwingUtilities.invokeAndWait(w::dispose);
        stop_events();
        m_server.stop();
        System.setProperty("user.home", m_user_home);
        ApplicationOptions.get().get_runtime_preferences().remove("SHOW_ULAW_ALWAYS");
        ApplicationOptions.get().put(ApplicationOptions.BCM_HOME, m_home);
    }

    /** The next user of the shared event thread gets a fresh one, without these listeners. */
    static void stop_events() {
        Event e = new Event();
        e.set_operation(Event.APPLICATION_SHUTDOWN);
        EnforcerEvent.ed().dispatch(e);
    }

    Path p(String s) { return m_dir.resolve(s); }

    String read(String s) throws Exception { return Files.readString(p(s)).trim(); }

    /** Lists App at the version, whose run.bat writes it to started.txt, and Gone, whose download is missing. */
    void serve(String version) throws Exception {
        String xml = "";
        // Gone comes before App, so in the install-all run the failed download happens first.
        for (String a : new String[] { "Gone", "App" })
            xml += "<application name=\"" + a + "\" version=\"" + version + "\" folder=\"" + a + "\"><exec name=\"run.bat\"/>"
                    + "<download url=\"/" + a + ".zip\"/></application>";
        Files.writeString(p("www/ApplicationLauncher.xml"), "<launcher><config><category name=\"Applications\">" + xml + "</category></config></launcher>");
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(p("www/App.zip")))) {
            zos.putNextEntry(new ZipEntry("run.bat"));
            // echo writes the version followed by a space and a newline, and read trims both off.
            zos.write(("echo " + version + " > started.txt\n").getBytes());
        }
    }

    ApplicationDescription fetch(String name) throws Exception {
        // The list is fetched again each time, so an event carries the version that serve last
        // published.
        return ApplicationDescription.find_by_name(new LauncherConfigParser.ListFetch().fetchXML(m_base, "ApplicationLauncher.xml", null, null), name);
    }

    /** An event filled in as the launcher window fills it in. */
    Event event(String name, int operation) throws Exception {
        ApplicationDescription ad = fetch(name);
        Event e = new Event();
        e.set_operation(operation);
        // Map.of refuses null values, so the application must have a first url.
        e.data().putAll(Map.of(EnforcerEvent.DOWNLOAD_URL, ad.get_first_url(), EnforcerEvent.PROPERTIES, ApplicationOptions.get(),
                EnforcerEvent.URL, m_base, EnforcerEvent.APPLICATION, ad));
        return e;
    }

    /** Runs the application, answering the licence agreement unless accept is null; gives the closing message. */
    String run(String name, Boolean accept) throws Exception {
        EnforcerEvent.ed().dispatch(event(name, EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE));
        if (accept != null)
            answer(accept);
        // poll gives null after 20 seconds with no finishing message, and the caller's
        // assertEquals then fails.
        return m_ends.poll(20, TimeUnit.SECONDS);
    }

    static void answer(boolean accept) throws Exception {
        // Looks every 50 ms, up to 400 times (about 20 seconds), for a showing EULAView. The
        // button click runs on the event thread and is waited for.
        for (int i = 0; i < 400; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof EULAView && w.isShowing()) {
                    EULAView v = (EULAView) w;
                    SwingUtilities.invokeAndWait((accept ? v.m_accept_button : v.m_decline_button)::doClick);
                    return;
                }
        fail("no licence agreement shown");
    }

    /** What App's run.bat wrote, in the cache folder given. */
    String started(String cache) throws Exception {
        // run can return on Launching... before run.bat has written its file, so this waits up to
        // about ten seconds for a non-empty file.
        for (int i = 0; i < 200 && p(cache + "/App/started.txt").toFile().length() == 0; i++)
            Thread.sleep(50);
        return read(cache + "/App/started.txt");
    }

    @Test
    void runInstallsAndStartsThenOnlyValidatesUntilANewVersion() throws Exception {
        serve("1.0");
        assertEquals("Launching...", run("App", true));
        assertEquals("1.0", started("cache"));
        assertEquals("1.0", read("cache/App/App_version.txt"));
        assertEquals("App", read("cache/App/App_name.txt"));
        assertTrue(Files.exists(p("Desktop/App.lnk")));

        // nothing left to download: the second run must be served from the cache
        Files.delete(p("www/App.zip"));
        // started.txt is removed so that the next check sees only what the second run writes.
        Files.delete(p("cache/App/started.txt"));
        // null means no licence dialog is answered, since none is expected while the installed
        // version is current.
        assertEquals("Launching...", run("App", null));
        assertEquals("1.0", started("cache"));

        // A new version brings the licence dialog back and replaces the installed files.
        serve("1.1");
        assertEquals("Launching...", run("App", true));
        assertEquals("1.1", started("cache"));
        assertEquals("1.1", read("cache/App/App_version.txt"));
    }

    @Test
    void updateThatDoesNotUnpackKeepsTheInstalledVersion() throws Exception {
        serve("1.0");
        assertEquals("Launching...", run("App", true));
        serve("1.1");
        // The new version's zip is replaced with text that cannot be unpacked.
        Files.writeString(p("www/App.zip"), "not a zip");
        assertEquals("Unable to unpackage.", run("App", true));
        // The 1.0 version tag and run.bat are still there after the failed unpack.
        assertEquals("1.0", read("cache/App/App_version.txt"));
        assertTrue(Files.exists(p("cache/App/run.bat")));
    }

    @Test
    void declinedLicenceStopsTheInstall() throws Exception {
        serve("1.0");
        assertEquals("EULA not accepted.", run("App", false));
        // No downloaded zip is left in the cache's temp folder after the decline.
        assertFalse(Files.exists(p("cache/temp/App.zip")));
    }

    @Test
    void installAllAppletParameterValidatesEachApplicationInTurnPastAFailedDownloadThenExits() throws Exception {
        serve("1.0");
        // the applet's own launcher handles the events: none of this test's but the listener
        stop_events();
        // The listener is added again on the fresh event thread left by the shutdown.
        listen();
        LinkedBlockingQueue<Integer> exits = new LinkedBlockingQueue<Integer>();
        // Every permission is allowed, but each exit status is recorded and the exit is refused,
        // so the applet's exit does not end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkPermission(Permission p, Object context) { }
            public void checkExit(int status) { exits.add(status); throw new SecurityException("exit " + status); }
        });
        LatestApplicationLoaderTest.update_from(m_server);
        AppletLauncherApplet applet = new AppletLauncherApplet();
        // The applet's parameters ask it to install every listed application.
        applet.setStub(LauncherStartTest.host(m_base, Map.of("INSTLL_ALL_APPS", "true"), null));
        try {
            applet.init();
            applet.start();
            // There is one licence answer per application: first Gone, whose download then fails,
            // then App.
            answer(true);
            assertEquals("Download failed.", m_ends.poll(20, TimeUnit.SECONDS));
            answer(true);
            assertEquals("Done.", m_ends.poll(20, TimeUnit.SECONDS));
            assertEquals("1.0", read("cache/App/App_version.txt"));
            // The failed application leaves no folder in the cache.
            assertFalse(Files.exists(p("cache/Gone")));
            // The applet exits with status 0 once both applications are handled.
            assertEquals(0, exits.poll(20, TimeUnit.SECONDS));
        } finally {
            // The security manager, update host, runtime option and applet are reset so that later
            // tests run normally.
            System.setSecurityManager(null);
            LatestApplicationLoaderTest.clear_update_host();
            ApplicationOptions.get().get_runtime_preferences().remove("INSTLL_ALL_APPS");
            AppletUtils.get().set_applet(null);
        }
    }

    @Test
    void runStartsABatchFileWhosePathHasASpaceInItsOwnFolder() throws Exception {
        // The cache path has a space in it, and run.bat must still start and write into its own
        // folder.
        ApplicationOptions.get().put(ApplicationOptions.BCM_HOME, p("my cache").toString());
        serve("1.0");
        assertEquals("Launching...", run("App", true));
        assertEquals("1.0", started("my cache"));
    }
}
