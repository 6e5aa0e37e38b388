package com.jalnovel.bcm.application;

import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;

import org.kac.Shortcut;

/**
 * allow an application to create links to web pages and other apps
 */
public class LinkCreater {
    /**
     * name of the batch file that sets up the java environment before running a target
     */
    public static final String BATCH_PATH_WRAPPER = "proxy_batch_exec.bat";

    /**
     * add "lnk" to file name to make it a link
     * @param name file name to make into link path
     * @return the expected returned name
     */
    public static String append_link_ext(String name) {
        return name + ".lnk";
    }

    public static String get_batch_runner_name(Options ao) {
        return ao.cache() + File.separator + BATCH_PATH_WRAPPER;
    }

    /**
     * you need this if java is not in the path
     * @param ao path options for saving
     * @return true on success
     */
    public static boolean create_batch_runner_with_environment(Options ao) {
        // The file is overwritten each time, so the batch always points at the JVM running now; an
        // IOException drops to the false return below.
        File f = new File(get_batch_runner_name(ao));
        try (FileWriter fw = new FileWriter(f)) {
            String java_home = System.getProperty("java.home");
            // Lines end in "\n" and use %PATH% and %1..%5, so the file only works under the
            // Windows command interpreter.
            fw.write("set JAVA_HOME="+java_home+"\n");
            fw.write("set PATH="+java_home+File.separator+"bin"+File.pathSeparator+"%PATH%\n");
            fw.write("set CLASSPATH=.\n");
            // Argument 1 is the folder to change into and argument 2 the program to run; up to
            // three more arguments are passed through unchanged.
            fw.write("cd /d %1 \n");
            fw.write("%2 %3 %4 %5\n");
            return true;
        } catch (IOException ex) {
        }
        return false;
    }

    /**
     * create a link that opens a web url
     * @param name name of the web link
     * @param link_folder folder to put link
     * @param url url to start
     * @param icon_file icon to use for link
     */
    public static void create_web_link(String name,String link_folder,String url,String icon_file) {
        if (url.length() == 0)
            return;
        
        // An existing link is left in place and never rewritten, even if the url has changed.
        if (new File(link_folder+File.separator+append_link_ext(name)).exists())
            return;
        String windir = Options.system_root();
        // SystemRoot is read from the environment, so without it rundll32 cannot be located.
        if (windir==null) {
            JOptionPane.showMessageDialog(null,"Can not create link to "+name+".  Link will need to be manually created.","Error",JOptionPane.ERROR_MESSAGE, null);
            return;
        }   
        Shortcut sc = null;
        try {
            File f = new File(windir+File.separator+"system32"+File.separator+"rundll32.exe");
            sc = new Shortcut(f);
        } catch (UnsupportedEncodingException ex) {
            Log.log(ex);
        }
        // A failure to build the shortcut only logs the exception, so sc is still null here.
        sc.setCommandLine("url.dll,FileProtocolHandler "+url);
        byte b[] = sc.getBytes();
        File f = new File(link_folder+File.separator+append_link_ext(name));
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(b);
        } catch (IOException ex) {
            Log.log(ex);
            JOptionPane.showMessageDialog(null,"Can not create link to "+name+".  Link will need to be manually created.","Error",JOptionPane.ERROR_MESSAGE, null);
        }
    }

    /**
     * create an application link
     * @param name name of the apll link
     * @param link_folder folder to put the link into
     * @param target where to point the link at
     * @param icon_file the icon file to use for the link to look like
     * @param ao options used to locate the batch runner
     */
    public static void create_app_link(String name,String link_folder,String target,String icon_file,Options ao) {
        File link_folder_file= new File(link_folder);
        String link_name = link_folder+File.separator+append_link_ext(name);
        // Only the parent folders are made, based on the full link path.
        if (!link_folder_file.exists()) {
            FileMgr.make_path_up_to_file(link_name);
        }
        Shortcut sc = null;
        try {
            // Any target containing ".bat" anywhere in the string, not only at the end, is routed
            // through the batch runner.
            if (target.indexOf(".bat")!=-1) {
                File f = new File(target);
                String path = f.getParent();
                String executable= f.getName();
                if (!create_batch_runner_with_environment(ao)) {
                    JOptionPane.showMessageDialog(null, "Can not create link to " + name + ".\n  " +
                        "Link will need to be manually created.  The file is " + target + ".\n","Error",JOptionPane.ERROR_MESSAGE, null);
                    return;
                }
                sc = new Shortcut(new File(get_batch_runner_name(ao)));
                // The folder is quoted so a path with spaces arrives as one argument; with "C:\My
                // App\run.bat" the line is "\"C:\My App\" run.bat".
                sc.setCommandLine("\""+path+"\" "+executable);
                sc.showMinimized();
            } else
                sc = new Shortcut(new File(target));
            // An empty icon path leaves the shortcut's default icon.
            if (icon_file.length()>0)
                sc.setIconFile(icon_file);
            byte b[] = sc.getBytes();
            File f = new File(link_name);
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(b);
            }
        } catch (Exception ex) {
            Log.log(ex);
            JOptionPane.showMessageDialog(null, "Can not create link to " + name + ".  Link will need to be manually created.", "Error", JOptionPane.ERROR_MESSAGE, null);
        }
    }

}
