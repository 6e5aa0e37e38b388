/*
 * Routes all program output through one shared PrintStream that starts as standard output and can
 * be switched to a log file opened for appending. set_log_file also redirects System.out and
 * System.err to that stream, and re_open_log reopens the same file. Each log call writes and then
 * flushes.
 */
package com.jalnovel.bcm.log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    static PrintStream m_ps = null;
    /**
     * Captured when the class loads, before any redirection; set_log_file falls back to it when
     * the file cannot be opened.
     */
    static PrintStream m_old_ps = System.out;

    static String m_filename = "";

    static SimpleDateFormat m_sdf = null;
    static {
        m_ps = System.out;
        m_sdf = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss.SSS z");
    }

    public static void set_log_file(String filename) {
        try {
            m_filename = filename;
            OutputStream os = new FileOutputStream(filename, true);
            m_ps = new PrintStream(os);
            System.setOut(m_ps);
            System.setErr(m_ps);
        } catch (Exception e) {
            m_ps = m_old_ps;
            System.setOut(m_ps);
            System.setErr(m_ps);

        }
    }

    public static void re_open_log() {
        if (m_filename.length() != 0) {
            // Closes the file stream but never the original standard output.
            if (m_ps != m_old_ps)
                m_ps.close();
            set_log_file(m_filename);
        }
    }

    public static void log(String msg) {
        m_ps.println(m_sdf.format(new Date()) + " - " + msg);
        m_ps.flush();
    }

    public static void log(Throwable e) {
        e.printStackTrace(m_ps);
        m_ps.flush();
    }

}
