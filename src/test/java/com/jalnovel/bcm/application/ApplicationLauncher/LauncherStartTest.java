/*
 * Starts the launcher both ways, against an ApplicationLauncher.xml served from a temp folder on a
 * loopback server: as a desktop window through EnforcerFrame.main, and as an applet given a stub
 * page host. Before each test, serve writes a list with Manager (version 1.2, run.bat, a download
 * and a Notes link) and Docs (a web page), and points the self-update properties at the same
 * server. stop clears the properties and stops the server. The helpers walk the Swing tree to find
 * components and wait for the application table to fill, since it fills after the start returns.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.applet.AppletLauncherApplet;
import com.jalnovel.bcm.applet.AppletUtils;
import com.jalnovel.bcm.event.EventThread;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Both starts of the launcher, against a site on loopback; the self-update host is pointed there too.
class LauncherStartTest {

    @TempDir
    Path m_site;
    DeviceWebServerStandIn m_server;
    URL m_url;

    @BeforeEach
    void serve() throws Exception {
        Files.writeString(m_site.resolve("ApplicationLauncher.xml"), "<config><category name=\"Applications\">"
                + "<application name=\"Manager\" version=\"1.2\" folder=\"mgr\"><exec name=\"run.bat\"/><download url=\"/mgr.zip\" name=\"Local\"/>"
                + "<note name=\"Notes\" url=\"http://127.0.0.1/notes.htm\"/></application>"
                + "<application name=\"Docs\"><url url=\"/docs.htm\" name=\"Docs\"/></application>"
                + "</category></config>");
        m_server = new DeviceWebServerStandIn(m_site.toFile(), 0, null, null, null, null);
        // The trailing slash keeps relative links such as docs.htm inside the site root when they
        // resolve.
        m_url = new URL("http://127.0.0.1:" + m_server.port() + "/");
        LatestApplicationLoaderTest.update_from(m_server);
    }

    @AfterEach
    void stop() {
        LatestApplicationLoaderTest.clear_update_host();
        m_server.stop();
    }

    static Component find(Container c, Predicate<Component> which) {
        // Depth-first in component order, returning the first match; the container passed in is
        // never tested itself.
        for (Component child : c.getComponents()) {
            if (which.test(child))
                return child;
            Component found = child instanceof Container ? find((Container) child, which) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static JTable table_with_rows(Container c) throws Exception {
        JTable t = (JTable) find(c, x -> x instanceof JTable);
        // Waits up to 100 times 100 ms for at least two rows; if they never arrive, the caller's
        // assertions fail on whatever the table shows.
        for (int i = 0; i < 100 && t.getRowCount() < 2; i++)
            Thread.sleep(100);
        // the list is filled on the event thread: let it finish before reading
        SwingUtilities.invokeAndWait(() -> { });
        return t;
    }

    /** The page host's side of an applet: its code base and parameters. */
    static AppletStub host(URL base, Map<String, String> params, AppletContext context) {
        // Document base and code base are the same URL; a parameter missing from the map comes
        // back as null.
        return new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        };
    }

    static AbstractButton button(AppletLauncherApplet applet, String text) {
        // Matches the exact button text; if nothing matches, the null passes the cast and is
        // returned.
        return (AbstractButton) find(applet.getContentPane(), c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    @Test
    void desktopStartLogsShowsTheSplashThenTheLauncherWindowListingTheApplications() throws Exception {
        // The standard streams are saved here so finally can put them back whatever the start did
        // to them.
        PrintStream out = System.out, err = System.err;
        EnforcerFrame frame = null;
        try {
            EnforcerFrame.main(new String[] { m_url.toString() });
            // main returns with the window already built, so the EnforcerFrame is picked from all
            // open frames, and the last one found wins.
            for (Frame f : Frame.getFrames())
                if (f instanceof EnforcerFrame)
                    frame = (EnforcerFrame) f;
            assertTrue(frame.isVisible());
            JTable table = table_with_rows(frame.getContentPane());
            assertEquals("Manager", table.getValueAt(0, 0));
            // Manager's second column shows version 1.2 from the site as an available update.
            assertEquals("New update availiable - 1.2", table.getValueAt(0, 1));
            // the note's button shows whole inside the Main tab at the window's own size
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
            // The empty task flushes the events queued by the selection, so layout has run before
            // the button is measured.
            SwingUtilities.invokeAndWait(() -> { });
            Component notes = find(frame.getContentPane(), c -> c instanceof AbstractButton && "Notes".equals(((AbstractButton) c).getText()));
            Component main = ((JTabbedPane) find(frame.getContentPane(), c -> c instanceof JTabbedPane)).getComponentAt(0);
            assertTrue(notes.isShowing());
            // Converts the Notes button's bounds into the Main tab's coordinates; the tab's own
            // size must contain them, so the button is not clipped.
            assertTrue(new Rectangle(main.getSize()).contains(SwingUtilities.convertRectangle(notes.getParent(), notes.getBounds(), main)));
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            // Docs has no note, so selecting it hides the Notes button.
            assertFalse(notes.isVisible());
            String title = "Application Launcher " + Version.visible_version();
            assertNotNull(find(frame.getContentPane(), c -> c instanceof JLabel && title.equals(((JLabel) c).getText())));
            boolean splash = false;
            for (Frame f : Frame.getFrames())
                splash |= f.isUndecorated() && f instanceof JFrame && !f.isVisible();
            assertTrue(splash);
            assertTrue(Files.readString(Path.of(ApplicationOptions.get().log_file_name())).contains("Starting Application Launcher frame."));
        } finally {
            System.setOut(out);
            System.setErr(err);
            if (frame != null) {
                ((com.jalnovel.bcm.applet.AppletLauncher.EnforcerGUI) frame.m_loader.m_gui).destroy();
                frame.dispose();
            }
        }
    }

    @Test
    void appletStartsWithItsParametersOpensWebLinksAndNotesAndStopsWhenTheHostLeaves() throws Exception {
        // The three values reach the applet as page parameters; the two button names must appear,
        // and the upload button must stay hidden.
        Map<String, String> params = Map.of("WEB_INSTALLER_ONLY", "true", "TOP_BUTTON_NAME", "Device", "BOTTOM_BUTTON_NAME", "Extras");
        // the page host's context notes each document it is asked to show
        Vector<Object> shown = new Vector<Object>();
        // A dynamic proxy answers every AppletContext call with null and records the argument of
        // each showDocument call.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletContext.class },
                (proxy, method, args) -> method.getName().equals("showDocument") && shown.add(args[0]) ? null : null);
        AppletLauncherApplet applet = new AppletLauncherApplet();
        applet.setStub(host(m_url, params, context));
        PrintStream out = System.out, err = System.err;
        try {
            applet.init();
            applet.start();
            // The event thread is taken while the applet runs so the test can check after destroy
            // that it stopped.
            EventThread events = EnforcerEvent.ed();
            assertEquals("Manager", table_with_rows(applet.getContentPane()).getValueAt(0, 0));
            assertNotNull(button(applet, "Device"));
            assertNotNull(button(applet, "Extras"));
            assertFalse(button(applet, "Upload Branding Web Page...").isVisible());

            JTable table = table_with_rows(applet.getContentPane());
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
            AbstractButton notes = button(applet, "Notes"), run = button(applet, "Run");
            // The Notes button and Run on the Docs row both open their pages through the host's
            // showDocument, with the note's absolute URL and docs.htm resolved against the site.
            SwingUtilities.invokeAndWait(notes::doClick);
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            SwingUtilities.invokeAndWait(run::doClick);
            // The documents may be shown after the clicks return, so the test waits up to ten
            // seconds for both.
            for (int i = 0; i < 100 && shown.size() < 2; i++)
                Thread.sleep(100);
            // The order is Notes first, then Docs, matching the click order.
            assertEquals(List.of(new URL("http://127.0.0.1/notes.htm"), new URL(m_url, "docs.htm")), shown);

            applet.stop();
            applet.destroy();
            assertFalse(events.isActive());
        } finally {
            System.setOut(out);
            System.setErr(err);
            AppletUtils.get().set_applet(null);
            // Removing the parameter keys from runtime preferences and clearing the applet in
            // AppletUtils stops later tests from seeing this applet's settings.
            params.keySet().forEach(ApplicationOptions.get().get_runtime_preferences()::remove);
        }
    }
}
