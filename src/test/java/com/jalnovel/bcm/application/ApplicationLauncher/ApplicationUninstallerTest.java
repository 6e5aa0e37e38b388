/*
 * Exercises ApplicationUninstaller against a temporary cache folder. Uninstalling the selected row
 * deletes that application's folder and cached download and removes its row, and in a sorted table
 * the deletion follows the row shown. create_link writes an uninstall batch that runs the
 * uninstaller from its own copy of the launcher jar. Each test points BCM_HOME at its folder and
 * restores the old cache in finally.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.spi.ToolProvider;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens real windows: run with a display (xvfb-run).
class ApplicationUninstallerTest {

    static JDialog shown_dialog() throws Exception {
        JDialog d = null;
        // Polls every 50 ms, up to 200 times (about ten seconds), for a showing JDialog, and
        // returns null if none appears.
        for (int i = 0; d == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    d = (JDialog) w;
        }
        return d;
    }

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
            // Column 1 holds the title and column 2 the version, shown without its -b3 suffix.
            assertEquals("1.2", f.m_table.getValueAt(0, 2));

            // invokeLater is used rather than invokeAndWait because the click brings up a modal
            // message dialog, which would block the test thread until it is closed.
            SwingUtilities.invokeLater(() -> { f.m_table.setRowSelectionInterval(0, 0); f.m_uninstall.doClick(); });
            JDialog d = shown_dialog();
            // The dialog's first component is the JOptionPane whose message is checked.
            assertEquals("The application has been deleted.", ((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
            SwingUtilities.invokeAndWait(d::dispose);
            // An empty task waited for on the event thread lets the work queued behind the dialog
            // finish before the files and the table are checked.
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

    @Test
    void uninstallDeletesTheApplicationSelectedInASortedTable(@TempDir Path cache) throws Exception {
        ApplicationOptions ao = ApplicationOptions.get();
        String home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, cache.toString());
        ApplicationUninstaller u = null;
        try {
            // Two bare folders are listed as two applications, and one row remains after one is
            // deleted.
            Files.createDirectories(cache.resolve("alpha"));
            Files.createDirectories(cache.resolve("beta"));
            u = new ApplicationUninstaller();
            ApplicationUninstaller f = u;
            // sorted by name against the listed order, so the first row shown is the second listed
            SortOrder o = "alpha".equals(f.m_table.getModel().getValueAt(0, 1)) ? SortOrder.DESCENDING : SortOrder.ASCENDING;
            // A one-element array lets the event-thread lambda hand back the chosen name.
            String[] chosen = new String[1];
            SwingUtilities.invokeLater(() -> {
                f.m_table.setAutoCreateRowSorter(true);
                f.m_table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, o)));
                f.m_table.setRowSelectionInterval(0, 0);
                // JTable.getValueAt goes through the sorter, so this is the name shown in the
                // selected row.
                chosen[0] = (String) f.m_table.getValueAt(0, 1);
                f.m_uninstall.doClick();
            });
            JDialog d = shown_dialog();
            SwingUtilities.invokeAndWait(d::dispose);
            SwingUtilities.invokeAndWait(() -> {});

            // The folder named in the shown row must be the one deleted.
            assertFalse(cache.resolve(chosen[0]).toFile().exists());
            assertEquals(1, f.m_table.getRowCount());
        } finally {
            ao.put(ApplicationOptions.BCM_HOME, home);
            if (u != null)
                SwingUtilities.invokeAndWait(u::dispose);
        }
    }

    @Test
    void uninstallBatchStartsTheUninstallerFromACopyOfTheLauncherJar(@TempDir Path dir) throws Exception {
        // the launcher as it ships: its classes in one jar, run from there
        Path jar = dir.resolve("Enforcer.jar"), cache = dir.resolve(ApplicationOptions.PROFILE_PREFIX);
        // This is the directory or jar the test's classes came from, and the jar tool packs all of
        // it into Enforcer.jar.
        String classes = Path.of(ApplicationUninstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        assertEquals(0, ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar.toString(), "-C", classes, "."));
        // the jar's own options make their cache in the user's home
        String home = ApplicationOptions.get().cache(), user_home = System.setProperty("user.home", dir.toString());
        // With a null parent, classes come only from the new jar and the commons-io location.
        // create_link therefore runs from the packed jar, not from the test's class path.
        try (URLClassLoader launcher = new URLClassLoader(new URL[] { jar.toUri().toURL(), FileUtils.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
            // The call is reflective because the loaded class is a separate copy from the test's
            // own ApplicationUninstaller.
            launcher.loadClass(ApplicationUninstaller.class.getName()).getMethod("create_link").invoke(null);
        } finally {
            System.setProperty("user.home", user_home);
            ApplicationOptions.get().put(ApplicationOptions.BCM_HOME, home);
        }
        // the batch file runs in the cache folder
        Matcher m = Pattern.compile("javaw -cp (\\S+) " + ApplicationUninstaller.class.getName()).matcher(Files.readString(cache.resolve("uninstall.bat")));
        assertTrue(m.find());
        try (JarFile j = new JarFile(cache.resolve(m.group(1)).toFile())) {
            // The copied jar must hold the uninstaller's class file.
            assertNotNull(j.getEntry(ApplicationUninstaller.class.getName().replace('.', '/') + ".class"));
        }
    }
}
