/*
 * Checks ZipUtil.unzip and ZipUtil.isExtracted on archives built in a temporary folder. A progress
 * object records its last finished() or error() call in m_state. isExtracted is false, with
 * error(), both before extraction and after an extracted file is deleted. unzip refuses an entry
 * whose path leads out of the target.
 */
package com.jalnovel.bcm.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

    @TempDir
    Path m_dir;

    /**
     * Set by the progress callbacks, so each assertion on it reads the outcome of the call just
     * before.
     */
    String m_state = "";

    IoProgress progress() {
        return new IoProgress.NullProgress() {
            public void finished() { m_state = "finished"; }
            public void error() { m_state = "error"; }
        };
    }

    /**
     * Names ending in / become folder entries with no data; every other entry holds its own name
     * as its content, which the checks read back.
     */
    String zip(String... names) throws Exception {
        File f = m_dir.resolve("a.zip").toFile();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            for (String n : names) {
                zos.putNextEntry(new ZipEntry(n));
                if (!n.endsWith("/"))
                    zos.write(n.getBytes());
                zos.closeEntry();
            }
        }
        return f.getPath();
    }

    @Test
    void unzipsAndChecksExtraction() throws Exception {
        String src = zip("d/", "d/e/a.txt", "b.txt");
        String dest = m_dir.resolve("out").toString();
        // Nothing has been extracted yet, so the check fails and the progress gets error().
        assertFalse(ZipUtil.isExtracted(src, dest, progress()));
        assertEquals("error", m_state);

        assertTrue(ZipUtil.unzip(src, dest, progress()));
        assertEquals("finished", m_state);
        // The folder d/e is made although it has no entry of its own.
        assertEquals("d/e/a.txt", Files.readString(m_dir.resolve("out/d/e/a.txt")));
        assertEquals("b.txt", Files.readString(m_dir.resolve("out/b.txt")));
        assertTrue(ZipUtil.isExtracted(src, dest, progress()));

        Files.delete(m_dir.resolve("out/b.txt"));
        // One missing file is enough to make the check fail.
        assertFalse(ZipUtil.isExtracted(src, dest, progress()));
    }

    @Test
    void refusesEntryOutsideTarget() throws Exception {
        String src = zip("ok.txt", "../evil");
        // ../evil would land in m_dir, outside out, so unzip returns false and reports error, and
        // no file named evil is made.
        assertFalse(ZipUtil.unzip(src, m_dir.resolve("out").toString(), progress()));
        assertEquals("error", m_state);
        assertFalse(Files.exists(m_dir.resolve("evil")));
    }
}
