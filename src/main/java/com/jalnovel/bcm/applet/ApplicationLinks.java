/*
 * Creates and removes Windows .lnk shortcuts for configured applications, on the user's desktop
 * and in a start-menu subfolder. install looks up or takes a description and calls create once for
 * the desktop, then again for the start-menu subfolder. delete removes the link from a given
 * folder and from the start menu, then prunes that subfolder once nothing is left in it. For .bat
 * programs, create first writes a wrapper batch file into the cache folder and points the shortcut
 * at that wrapper with arguments; web-site entries point at rundll32 with the first URL instead.
 * Failures are logged and shown in a dialog rather than thrown.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationDescription;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.kac.Shortcut;

public class ApplicationLinks {
    /**
     * File name of the wrapper script; it always sits directly in the folder returned by
     * bcm_cache.
     */
    public static final String BATCH_PATH_WRAPPER = "proxy_batch_exec.bat";

    public static String get_batch_runner_name(ApplicationOptions ao) {
        String base_dir = ao.bcm_cache();
        return base_dir + File.separator + BATCH_PATH_WRAPPER;
    }

    /**
     * Overwrites the wrapper on every call; returns false on any write error so create can report
     * it and stop.
     */
    public static boolean create_batch_runner(ApplicationOptions ao) {
        File fn = new File(get_batch_runner_name(ao));
        try (FileWriter foutput = new FileWriter(fn)) {
            // JAVA_HOME and PATH are set to the running JVM, so scripts started through the
            // wrapper find the same Java first.
            String java_home = System.getProperty("java.home");
            foutput.write("set JAVA_HOME=" + java_home + "\n");
            foutput.write("set PATH=" + java_home + File.separator + "bin" + File.pathSeparator + "%PATH%\n");
            foutput.write("set CLASSPATH=.\n");
            // %1 is the working directory (cd /d also switches drive), %2 is the script and %3 to
            // %5 are passed through; create supplies the first two as quoted arguments.
            foutput.write("cd /d %1 \n");
            foutput.write("%2 %3 %4 %5\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For callers holding only a name: searches all categories, and logs and returns without
     * creating anything when no entry matches.
     */
    public static void install(Map<String, List<ApplicationDescription>> categories, ApplicationOptions ao, String name) {
        ApplicationDescription ad = ApplicationDescription.find_by_name(categories, name);
        if (ad == null) {
            Log.log("no config entry for the selected application - " + name);
            return;
        }
        install(ao, ad, name);
    }

    /**
     * Counterpart of install, except the first link is removed from the given folder rather than
     * from the desktop; ad is not read.
     */
    public static void delete(ApplicationOptions ao, ApplicationDescription ad, String name, String folder) {
        File lnk = new File(folder + File.separator + name + ".lnk");
        if (lnk.exists()) {
            lnk.delete();
        }

        // remove entry from the start menu
        String start_folder = ao.get_start_menu();
        // Without a known start menu folder there is nothing further to remove.
        if (start_folder == null) {
            return;
        }
        String new_folder;

        new_folder = start_folder + File.separator + "Programs" + File.separator + "Jalnovel" + File.separator
                + "Business Element Manager";
        File nf = new File(new_folder + File.separator + name + ".lnk");
        // Emptiness is checked only when this link was present; listFiles recurses, so the
        // subfolder is deleted only when no file remains anywhere beneath it.
        if (nf.exists()) {
            nf.delete();
            @SuppressWarnings("unchecked")
            Collection<File> col = FileUtils.listFiles(new File(new_folder), null, true);
            if (col.isEmpty()) {
                try {
                    FileUtils.deleteDirectory(new File(new_folder));
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * The desktop link is attempted first even if no start menu exists; create reports its own
     * errors, so a desktop failure does not stop the start-menu step.
     */
    public static void install(ApplicationOptions ao, ApplicationDescription ad, String name) {
        // first, put a shortcut on the desktop
        String desktop = ao.get_user_desktop();
        create(ao, ad, name, desktop);

        // create entry in the start menu
        String start_folder = ao.get_start_menu();
        if (start_folder == null) {
            Log.log("Can't find start menu.. no link created");
            return;
        }
        String new_folder;

        new_folder = start_folder + File.separator + "Programs" + File.separator + "Jalnovel" + File.separator
                + "Business Element Manager";
        File nf = new File(new_folder);
        // The start-menu link is written only if the subfolder exists or could be created.
        if (nf.exists() || nf.mkdirs()) {
            create(ao, ad, name, new_folder);
        }
    }

    /**
     * Writes folder\name.lnk, replacing any file of that name. Non-web entries need a non-empty
     * executable and web entries need at least one URL, otherwise nothing is written.
     */
    public static void create(ApplicationOptions ao, ApplicationDescription ad, String name, String folder) {
        // create the actual shortcut
        if (!ad.isWebSite()) {
            if (ad.executable() == null || ad.executable().length() == 0) {
                return;
            }
            Shortcut scut = null;
            try {
                // An executable whose name contains ".bat" anywhere is routed through the wrapper,
                // with the real script passed as an argument.
                if (ad.executable().indexOf(".bat") != -1) {
                    if (!create_batch_runner(ao)) {
                        JOptionPane.showMessageDialog(null, "Can not create link to " + name + ".\n  "
                                + "Link will need to be manually created."
                                + "  The file is " + ad.executable() + ".\n", "Error", JOptionPane.ERROR_MESSAGE, null);
                        return;
                    }
                    String batch_path = get_batch_runner_name(ao);
                    String args = "\"" + ApplicationOptions.get().bcm_cache() + File.separator + ad.path() + File.separator
                            + ad.relative_path() + "\"" + " " + "\"" + ad.executable() + "\"";
                    scut = new Shortcut(new File(batch_path));
                    scut.setCommandLine(args);
                    scut.showMinimized();
                } else {
                    scut = new Shortcut(new File(ad.executable()));
                }
                // ICON is resolved against the application's folder in the cache; when ICON is
                // empty, no icon file is set.
                if (ad.string("ICON").length() > 0) {
                    scut.setIconFile(ApplicationOptions.get().bcm_cache() + File.separator + ad.path()
                            + File.separator + ad.string("ICON"));
                }
                byte[] application_bytes = scut.getBytes();
                File lnk = new File(folder + File.separator + name + ".lnk");
                try (FileOutputStream binfilestream = new FileOutputStream(lnk)) {
                    binfilestream.write(application_bytes, 0, application_bytes.length);
                }
            } catch (Exception ex) {
                // Any exception from building or writing the shortcut is logged and shown to the
                // user instead of propagating.
                Logger.getLogger(AppletLauncher.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(null, "Can not create link to " + name
                        + ".  Link will need to be manually created.", "Error", JOptionPane.ERROR_MESSAGE, null);
            }
        } else {
            Vector<String> v = ad.getURLs();
            if (v.size() <= 0) {
                return;
            }
            // Only the first URL of the entry is used.
            String url = v.elementAt(0).toString();
            ProcessBuilder pb = new ProcessBuilder();
            Map<String, String> env = pb.environment();
            // SystemRoot is needed to locate rundll32, so without it the user is told to create
            // the link by hand.
            String systemroot = env.get("SystemRoot");
            if (systemroot == null) {
                JOptionPane.showMessageDialog(null, "Can not create link to " + name + ".  "
                        + "Link will need to be manually created.", "Error", JOptionPane.ERROR_MESSAGE, null);
                return;
            }
            Shortcut scut = null;
            try {
                // This requires the rundll32.exe on the system.
                File rundll32 = new File(systemroot + File.separator + "system32" + File.separator + "rundll32.exe");
                scut = new Shortcut(rundll32);
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(AppletLauncher.class.getName()).log(Level.SEVERE, null, ex);
            }
            // url.dll,FileProtocolHandler hands the URL to the system's default handler when the
            // shortcut is opened.
            scut.setCommandLine("url.dll,FileProtocolHandler " + url);
            byte[] application_bytes = scut.getBytes();
            // Uses the same naming and overwrite rule as the executable branch; write errors are
            // logged and reported.
            File lnk = new File(folder + File.separator + name + ".lnk");
            try (FileOutputStream binfilestream = new FileOutputStream(lnk)) {
                binfilestream.write(application_bytes, 0, application_bytes.length);
            } catch (IOException ex) {
                Logger.getLogger(AppletLauncher.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(null, "Can not create link to " + name + ".  "
                        + "Link will need to be manually created.", "Error", JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }
}
