package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens real windows: run with a display (xvfb-run).
class ApplicationUninstallerTest {

    @Test
    void uninstallDeletesTheSelectedApplication(@TempDir Path cache) throws Exception {
        ApplicationOptions ao = ApplicationOptions.get();
        String home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, cache.toString());
        ApplicationUninstaller u = null;
        try {
            // an installed application: its folder in the cache, tagged as an install tags it
            File zip = Files.writeString(Files.createDirectories(cache.resolve("temp")).resolve("mgr.zip"), "zip").toFile();
            ApplicationDescription ad = new ApplicationDescription();
            ad.put_full_path(Files.createDirectories(cache.resolve("mgr")).toString());
            ad.m_title = "Manager";
            ad.m_content.put(ApplicationDescription.VERSION, "1.2-b3");
            ad.setCachedFile(zip.getPath());
            ad.createApplicationTaggingFiles();

            u = new ApplicationUninstaller();
            ApplicationUninstaller f = u;
            assertEquals(1, f.m_table.getRowCount());
            assertEquals("Manager", f.m_table.getValueAt(0, 1));
            assertEquals("1.2", f.m_table.getValueAt(0, 2));

            SwingUtilities.invokeLater(() -> { f.m_table.setRowSelectionInterval(0, 0); f.m_uninstall.doClick(); });
            JDialog d = null;
            for (int i = 0; d == null && i < 200; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        d = (JDialog) w;
            }
            assertEquals("The application has been deleted.", ((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
            SwingUtilities.invokeAndWait(d::dispose);
            SwingUtilities.invokeAndWait(() -> {});

            assertFalse(cache.resolve("mgr").toFile().exists());
            assertFalse(zip.exists());
            assertEquals(0, f.m_table.getRowCount());
        } finally {
            ao.put(ApplicationOptions.BCM_HOME, home);
            if (u != null)
                SwingUtilities.invokeAndWait(u::dispose);
        }
    }
}
