/*
 * Starts ApplicationLauncherLogFileViewer through its own main, with the cache pointed at a temp
 * folder. The window must show the launcher log, show appended text after Reload, and empty both
 * the text area and the log file after the clear button. The cache setting and the standard
 * streams are put back afterwards.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens a real window: run with a display (xvfb-run).
class ApplicationLauncherLogFileViewerTest {

    /** The buttons react to mouse clicks only. */
    static void click(Component b) throws Exception {
        // The event is dispatched on the event thread and waited for, so its effects are visible
        // by the time click returns.
        SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    @Test
    void startedOnItsOwnShowsReloadsAndClearsTheLauncherLog(@TempDir Path cache) throws Exception {
        ApplicationOptions ao = ApplicationOptions.get();
        String home = ao.cache();
        ao.put(ApplicationOptions.BCM_HOME, cache.toString());
        Path log = Path.of(ao.log_file_name());
        // The streams are saved so that finally can restore them, whatever the viewer did to them.
        PrintStream out = System.out, err = System.err;
        ApplicationLauncherLogFileViewer v = null;
        try {
            Files.writeString(log, "first\n");
            ApplicationLauncherLogFileViewer.main(new String[0]);
            // An empty task waited for on the event thread lets the window that main queued become
            // visible before the frames are searched.
            SwingUtilities.invokeAndWait(() -> { });
            for (Frame f : Frame.getFrames())
                if (f instanceof ApplicationLauncherLogFileViewer && f.isVisible())
                    v = (ApplicationLauncherLogFileViewer) f;
            assertEquals("first\n", v.getM_log().getText());

            Files.writeString(log, "second\n", StandardOpenOption.APPEND);
            click(LauncherStartTest.find(v.getContentPane(), c -> c instanceof AbstractButton && "Reload".equals(((AbstractButton) c).getText())));
            assertEquals("first\nsecond\n", v.getM_log().getText());

            click(v.getM_clear_log());
            assertEquals("", v.getM_log().getText());
            // Clearing may either delete or truncate the log file, and both pass.
            assertTrue(!Files.exists(log) || Files.size(log) == 0);
        } finally {
            System.setOut(out);
            System.setErr(err);
            ao.put(ApplicationOptions.BCM_HOME, home);
            if (v != null)
                SwingUtilities.invokeAndWait(v::dispose);
        }
    }
}
