package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BEMUtilitiesTest {

    @Test
    void backupThenRestoreCopiesSummaryAndCartridgesButNotBesZip(@TempDir Path dir) throws Exception {
        ApplicationOptions ao = ApplicationOptions.get();
        String home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, dir.resolve("cache").toString());
        try {
            Path backup = Path.of(ao.config_folder(), "BEM_backup");
            Path old = dir.resolve("old");
            Files.createDirectories(old.resolve(BEMUtilities.SUMMARY_PATH));
            Files.writeString(old.resolve(BEMUtilities.SUMMARY_FILE), "<nodes/>");
            Path carts = Files.createDirectories(old.resolve(BEMUtilities.CARTRIDGE_PATH));
            Files.writeString(carts.resolve("c1.jar"), "c1");
            Files.writeString(carts.resolve("bes.zip"), "bes");

            // nothing to back up, and nothing to restore yet
            assertTrue(new BEMUtilities.BEMBackup().operation(null, "BEM", dir.resolve("none").toString(), ao));
            assertTrue(new BEMUtilities.BEMRestore().operation(null, "BEM", dir.resolve("new").toString(), ao));
            assertFalse(Files.exists(backup));
            assertFalse(Files.exists(dir.resolve("new")));

            assertTrue(new BEMUtilities.BEMBackup().operation(null, "BEM", old.toString(), ao));
            assertEquals("<nodes/>", Files.readString(backup.resolve(BEMUtilities.SUMMARY_FILE)));
            assertFalse(Files.exists(backup.resolve(BEMUtilities.CARTRIDGE_PATH + File.separator + "bes.zip")));

            Path fresh = dir.resolve("new");
            Files.createDirectories(fresh.resolve(BEMUtilities.CARTRIDGE_PATH));
            Files.writeString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("bes.zip"), "installed");
            assertTrue(new BEMUtilities.BEMRestore().operation(null, "BEM", fresh.toString(), ao));
            assertEquals("<nodes/>", Files.readString(fresh.resolve(BEMUtilities.SUMMARY_FILE)));
            assertEquals("c1", Files.readString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("c1.jar")));
            assertEquals("installed", Files.readString(fresh.resolve(BEMUtilities.CARTRIDGE_PATH).resolve("bes.zip")));
        } finally {
            ao.put(ApplicationOptions.BCM_HOME, home);
        }
    }
}
