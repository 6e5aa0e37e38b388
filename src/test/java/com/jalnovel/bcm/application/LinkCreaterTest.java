/*
 * Checks the Windows shell link files that LinkCreater.create_app_link writes into a links folder.
 * A .bat target is linked through the batch runner, started minimized, with the batch file's
 * folder and name as arguments. Any other target is linked directly with its icon. The tests read
 * the .lnk bytes as text to look for strings and header fields.
 */
package com.jalnovel.bcm.application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkCreaterTest {

    @TempDir
    File m_dir;

    /** The link's bytes one char each, so both its code-page and its UTF-16LE strings can be found. */
    String link(String name) throws Exception
    {
        byte [] b = Files.readAllBytes(new File(m_dir, "links" + File.separator + name + ".lnk").toPath());
        // 0x4C is the header size that every shell link file starts with.
        assertEquals(0x4C, b[0]);
        // ISO-8859-1 maps each byte to one char, so offsets in the string equal offsets in the
        // file.
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Gives the UTF-16LE bytes of s as chars, so wide strings can be looked for inside the result
     * of link().
     */
    static String wide(String s) { return new String(s.getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1); }

    @Test
    void batch_target_runs_minimized_through_the_batch_runner() throws Exception
    {
        // cache() is overridden so the batch runner is written inside the temporary folder.
        Options ao = new Options() { public String cache() { return m_dir.getPath(); } };
        String folder = m_dir + File.separator + "app";
        LinkCreater.create_app_link("Run", m_dir + File.separator + "links", folder + File.separator + "run.bat", "", ao);

        String lnk = link("Run");
        // The runner path is stored as a nul-ended code-page string, while the arguments are
        // stored in UTF-16LE.
        assertTrue(lnk.contains(LinkCreater.get_batch_runner_name(ao) + "\0"));
        assertTrue(lnk.contains(wide("\"" + folder + "\" run.bat")));
        // Offset 0x3C is the show-command field; 7 starts the window minimized, and the 1 in the
        // next test is normal.
        assertEquals(7, lnk.charAt(0x3C));
        assertTrue(new File(LinkCreater.get_batch_runner_name(ao)).exists());
    }

    @Test
    void other_target_is_linked_directly_with_its_icon() throws Exception
    {
        String target = m_dir + File.separator + "tool.exe";
        LinkCreater.create_app_link("Tool", m_dir + File.separator + "links", target, "tool.ico", null);

        String lnk = link("Tool");
        assertTrue(lnk.contains(target + "\0"));
        assertTrue(lnk.contains(wide("tool.ico")));
        assertEquals(1, lnk.charAt(0x3C));
    }
}
