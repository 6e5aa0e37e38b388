package com.jalnovel.bcm.applet;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationLauncher.Version;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppletLauncherTest {

    static <T> T find(Container c, Class<T> type, Predicate<T> which) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, which);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    @Test
    void launcherWindowListsTheConfiguredApplications(@TempDir Path site) throws Exception {
        Files.writeString(site.resolve("ApplicationLauncher.xml"), "<launcher><config>"
                + "<category name=\"Applications\">"
                + "<application name=\"Manager\" version=\"1.2\" folder=\"mgr\"><exec name=\"run.bat\"/><download url=\"/mgr.zip\" name=\"Local\"/></application>"
                + "<application name=\"Docs\"><url url=\"docs/index.html\" name=\"Docs page\"/></application>"
                + "</category></config></launcher>");
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(site.toFile(), 0, null, null, null, null);
        JFrame frame = new JFrame();
        AppletLauncher.EnforcerGUI gui = new AppletLauncher.EnforcerGUI();
        try {
            URL u = new URL("http://127.0.0.1:" + server.port() + "/");
            SwingUtilities.invokeAndWait(() -> gui.createGUI(u, frame));
            JTable table = find(frame.getContentPane(), JTable.class, t -> true);
            for (int i = 0; i < 100 && table.getRowCount() < 2; i++)
                Thread.sleep(100);
            assertEquals(2, table.getRowCount());
            assertEquals("Manager", table.getValueAt(0, 0));
            assertEquals("Docs", table.getValueAt(1, 0));
            assertEquals("New update availiable - 1.2", table.getValueAt(0, 1));
            String title = "Application Launcher " + Version.visible_version();
            assertNotNull(find(frame.getContentPane(), JLabel.class, l -> title.equals(l.getText())));
        } finally {
            gui.destroy();
            frame.dispose();
            server.stop();
        }
    }
}
