/*
 * Checks Directory.duplicate, which copies the contents of a source folder into a destination
 * folder, subfolders and empty folders included, and overwrites files copied before. Where a file
 * stands in place of a folder, or a folder in place of a file, the duplicate handler is asked what
 * to do. DefaultDuplicateHandler moves a clashing file aside under a name ending in _error, while
 * a handler that returns false for a code makes the copy fail.
 */
package com.jalnovel.bcm.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryTest {

    @TempDir
    Path m_dir;

    @Test
    void duplicatesFolderTreeWithFiles() throws Exception {
        Path src = Files.createDirectories(m_dir.resolve("src/a/b"));
        Files.writeString(src.resolve("f.txt"), "deep");
        Files.writeString(m_dir.resolve("src/a/g.txt"), "mid");
        Files.writeString(m_dir.resolve("src/top.txt"), "top");
        Files.createDirectories(m_dir.resolve("src/empty"));
        Path dest = Files.createDirectories(m_dir.resolve("dest"));
        // The destination comes first, then the source; the src folder itself is not recreated,
        // only what it holds.
        Directory.duplicate(dest.toFile(), m_dir.resolve("src").toFile(), new Directory.DefaultDuplicateHandler());
        assertEquals("deep", Files.readString(dest.resolve("a/b/f.txt")));
        assertEquals("mid", Files.readString(dest.resolve("a/g.txt")));
        assertEquals("top", Files.readString(dest.resolve("top.txt")));
        // An empty source folder still gets its own folder in the copy.
        assertTrue(Files.isDirectory(dest.resolve("empty")));
    }

    @Test
    void duplicatingAgainOverwritesTheFormerCopies() throws Exception {
        Files.createDirectories(m_dir.resolve("src/a"));
        Files.writeString(m_dir.resolve("src/a/f.txt"), "old");
        Path dest = Files.createDirectories(m_dir.resolve("dest"));
        Directory.duplicate(dest.toFile(), m_dir.resolve("src").toFile(), new Directory.DefaultDuplicateHandler());
        Files.writeString(m_dir.resolve("src/a/f.txt"), "new");
        Directory.duplicate(dest.toFile(), m_dir.resolve("src").toFile(), new Directory.DefaultDuplicateHandler());
        assertEquals("new", Files.readString(dest.resolve("a/f.txt")));
        // An ordinary overwrite leaves no _error file.
        assertFalse(Files.exists(dest.resolve("a/f.txt_error")));
    }

    @Test
    void clashesGoToTheErrorHandler() throws Exception {
        Files.createDirectories(m_dir.resolve("src/a"));
        Files.writeString(m_dir.resolve("src/a/f.txt"), "new");
        // a file where a folder goes, and a folder where a file goes
        Path dest = Files.createDirectories(m_dir.resolve("dest"));
        Files.writeString(dest.resolve("a"), "old");
        Directory.duplicate(dest.toFile(), m_dir.resolve("src").toFile(), new Directory.DefaultDuplicateHandler());
        // The file named a was moved to a_error so that the folder a could be made and filled.
        assertEquals("old", Files.readString(dest.resolve("a_error")));
        assertEquals("new", Files.readString(dest.resolve("a/f.txt")));

        Files.createDirectories(m_dir.resolve("dest2/a/f.txt"));
        Exception e = assertThrows(Exception.class, () -> Directory.duplicate(m_dir.resolve("dest2").toFile(),
                m_dir.resolve("src").toFile(), (f, code) -> code != Directory.DulicateErrorHandler.NOT_A_FILE));
        assertTrue(e.getMessage().startsWith("Failed to copy"));
    }
}
