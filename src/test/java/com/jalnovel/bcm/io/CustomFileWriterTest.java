/*
 * Checks that CustomFileWriter writes bytes, ints and shorts big-endian one after another, and
 * that opening the same name again starts an empty file.
 */
package com.jalnovel.bcm.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomFileWriterTest {

    @Test
    void writesBigEndianAndStartsAfreshOnReopen(@TempDir Path dir) throws Exception {
        String name = dir.resolve("out.bin").toString();
        CustomFileWriter w = new CustomFileWriter();
        w.open(name);
        // Offset 1 and length 2 write only the 1 and the 2 from the array.
        w.write(new byte[] { 9, 1, 2 }, 1, 2);
        // Each int takes four bytes, high byte first, so -1 gives four FF bytes.
        w.write(new int[] { 0x03040506, -1 });
        w.write(new short[] { 0x0708 });
        w.close();
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, -1, -1, -1, -1, 7, 8 }, Files.readAllBytes(Path.of(name)));

        w.open(name);
        w.write(new byte[] { 42 });
        w.close();
        assertArrayEquals(new byte[] { 42 }, Files.readAllBytes(Path.of(name)));
    }
}
