/*
 * Exercises the backup, restore, delete and post-install hooks of BEMUtilities, each called as
 * operation(null, "BEM", folder, options). Before each test the cache home is pointed at a temp
 * folder and an "old" install is built whose summary file holds "<nodes/>". Backups land under
 * BEM_backup in the config folder, and restore and the post-install hook read them back from
 * there. The delete tests answer a real Swing confirmation dialog from the test thread while the
 * hook waits on a pool thread.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The delete hook opens a real dialog: run with a display (xvfb-run).
class BEMUtilitiesTest {

    @TempDir
    Path dir;
    /**
     * The options object is shared across tests, so any key changed here must be put back after
     * each test.
     */
    ApplicationOptions ao = ApplicationOptions.get();
    String home;
    Path old;

    /** The cache goes to the temp folder; an installed BEM there has a node list. */
    @BeforeEach
    void install() throws Exception {
        // The previous cache home is saved first so restore_home can put it back; otherwise later
        // tests would keep writing under this test's temp folder, which JUnit deletes afterwards.
        home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, dir.resolve("cache").toString());
        old = dir.resolve("old");
        // SUMMARY_PATH is the folder that holds SUMMARY_FILE, so it must exist before the summary
        // can be written into it.
        Files.createDirectories(old.resolve(BEMUtilities.SUMMARY_PATH));
        Files.writeString(old.resolve(BEMUtilities.SUMMARY_FILE), "<nodes/>");
    }

    @AfterEach
    void restore_home() {
        // Runs even when the test fails, so the shared options never keep a path to a deleted temp
        // folder.
        ao.put(ApplicationOptions.BCM_HOME, home);
    }

    @Test
    void backupThenRestoreCopiesSummaryAndCartridgesButNotBesZip() throws Exception {
        Path backup = Path.of(ao.config_folder(), "BEM_backup");
        // The install gets a cartridge folder with an ordinary jar and a bes.zip; the test checks
        // that only the jar travels through backup and restore.
        Path carts = Files.createDirectories(old.resolve(BEMUtilities.CARTRIDGE_PATH));
        Files.writeString(carts.resolve("c1.jar"), "c1");
        Files.writeString(carts.resolve("bes.zip"), "bes");

        // nothing to back up, and nothing to restore yet
        assertTrue(new BEMUtilities.BEMBackup().operation(null, "BEM", dir.resolve("none").toString(), ao));
        assertTrue(new BEMUtilities.BEMRestore().operation(null, "BEM", dir.resolve("new").toString(), ao));
        // Neither call created its target: backing up a missing folder writes no BEM_backup, and
        // restoring with nothing kept makes no install folder.
        assertFalse(Files.exists(backup));
        assertFalse(Files.exists(dir.resolve("new")));

        assertTrue(new BEMUtilities.BEMBackup().operation(null, "BEM", old.toString(), ao));
        assertEquals("<nodes/>", Files.readString(backup.resolve(BEMUtilities.SUMMARY_FILE)));
        // bes.zip is left out of the backup even though it sat in the cartridge folder next to
        // c1.jar.
        assertFalse(Files.exists(backup.resolve(BEMUtilities.CARTRIDGE_PATH + File.separator + "bes.zip")));

        Path fresh = dir.resolve("new");
        Files.createDirectories(fresh.resolve(BEMUtilities.CARTRIDGE_PATH));
        // The fresh install brings its own bes.zip, and the restore must leave that copy
        // ("installed") in place while it copies the summary and c1.jar back.
        Files.writeString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("bes.zip"), "installed");
        assertTrue(new BEMUtilities.BEMRestore().operation(null, "BEM", fresh.toString(), ao));
        assertEquals("<nodes/>", Files.readString(fresh.resolve(BEMUtilities.SUMMARY_FILE)));
        assertEquals("c1", Files.readString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("c1.jar")));
        assertEquals("installed", Files.readString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("bes.zip")));
    }

    /** Runs the delete hook, which asks whether to keep the node list: answers yes. */
    CompletableFuture<Boolean> delete_keeping_node_list() throws Exception {
        // The delete hook blocks on its modal question, so it runs on a pool thread while this
        // thread searches for the dialog.
        CompletableFuture<Boolean> deleted = CompletableFuture.supplyAsync(() -> new BEMUtilities.BEMDelete().operation(null, "BEM", old.toString(), ao));
        JDialog d = null;
        // Polls up to 200 times at 50 ms, about ten seconds, for a showing JDialog with the
        // save-configuration title; if none appears, d stays null and the next line throws.
        for (int i = 0; d == null && i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Save Business Element Manager Configuration"))
                    d = (JDialog) w;
        }
        // The dialog's first content child is its JOptionPane; setting YES_OPTION on the event
        // thread closes the dialog as a Yes click would, which lets the hook continue.
        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.YES_OPTION));
        return deleted;
    }

    @Test
    void nodeListKeptOnDeleteComesBackOnReinstall() throws Exception {
        // The old folder is gone and the node list sits under BEM_backup, so answering Yes copied
        // the list before the folder was deleted.
        assertTrue(delete_keeping_node_list().get(20, TimeUnit.SECONDS));
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(Path.of(ao.config_folder(), "BEM_backup", BEMUtilities.SUMMARY_FILE)));

        // a kept backup is restored by the post-install hook without asking for a folder
        Path fresh = Files.createDirectories(dir.resolve("new"));
        // The post-install hook from BEMInstall finds the kept backup and writes the summary into
        // the fresh folder.
        assertTrue(new BEMUtilities.BEMInstall().get_postinstall().operation(null, "BEM", fresh.toString(), ao));
        assertEquals("<nodes/>", Files.readString(fresh.resolve(BEMUtilities.SUMMARY_FILE)));
    }

    @Test
    void deleteKeepsTheFolderWhenTheBackupFails() throws Exception {
        // a file where the backup folder goes: the node list cannot be copied there
        Files.createDirectories(Path.of(ao.config_folder()));
        // An empty file named BEM_backup occupies the backup folder's path, so the copy fails and
        // delete must return false and leave the old summary untouched.
        Files.writeString(Path.of(ao.config_folder(), "BEM_backup"), "");
        assertFalse(delete_keeping_node_list().get(20, TimeUnit.SECONDS));
        assertEquals("<nodes/>", Files.readString(old.resolve(BEMUtilities.SUMMARY_FILE)));
    }
}
