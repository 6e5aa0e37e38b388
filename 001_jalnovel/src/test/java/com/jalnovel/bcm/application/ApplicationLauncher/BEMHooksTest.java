package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens a real dialog: run with a display (xvfb-run).
class BEMHooksTest {

    @Test
    void nodeListKeptOnDeleteComesBackOnReinstall(@TempDir Path dir) throws Exception {
        ApplicationOptions ao = ApplicationOptions.get();
        String home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, dir.resolve("cache").toString());
        try {
            Path old = dir.resolve("bem");
            Files.createDirectories(old.resolve(BEMUtilities.SUMMARY_PATH));
            Files.writeString(old.resolve(BEMUtilities.SUMMARY_FILE), "<nodes/>");

            // the delete hook asks whether to keep the node list: answer yes
            CompletableFuture<Boolean> deleted = CompletableFuture.supplyAsync(() -> new BEMUtilities.BEMDelete().operation(null, "BEM", old.toString(), ao));
            JDialog d = null;
            for (int i = 0; d == null && i < 200; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Save Business Element Manager Configuration"))
                        d = (JDialog) w;
            }
            JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
            SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
            assertTrue(deleted.get(20, TimeUnit.SECONDS));
            assertFalse(Files.exists(old));
            assertTrue(Files.exists(Path.of(ao.config_folder(), "BEM_backup", BEMUtilities.SUMMARY_FILE)));

            // a kept backup is restored by the post-install hook without asking for a folder
            Path fresh = Files.createDirectories(dir.resolve("new"));
            assertTrue(new BEMUtilities.BEMInstall().get_postinstall().operation(null, "BEM", fresh.toString(), ao));
            assertEquals("<nodes/>", Files.readString(fresh.resolve(BEMUtilities.SUMMARY_FILE)));
        } finally {
            ao.put(ApplicationOptions.BCM_HOME, home);
        }
    }
}
