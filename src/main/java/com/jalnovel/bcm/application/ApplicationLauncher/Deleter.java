/*
 * Offers two cleanup actions: deleting a directory after the user confirms in an internal dialog,
 * and launching the uninstaller batch command.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.Executor;
import com.jalnovel.bcm.log.Log;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/**
 *  Delete data that is local to the system.
 */

public class Deleter
{

    /**
     * Nothing is removed unless the user answers Yes. The whole directory tree is then deleted,
     * and an IOException is logged rather than rethrown. The dialog is internal, so it is drawn
     * inside c instead of as a separate window.
     */
    public void confirmed_delete(Container c, File f, String msg, ApplicationOptions prefs)
    {
        int remove_rc = JOptionPane.showInternalConfirmDialog(c,
                                                              msg,
                                                              "Application Launcher Cleanup.",
                                                              JOptionPane.YES_NO_OPTION);

        if (remove_rc == JOptionPane.YES_OPTION)
        {
            try
            {
                FileUtils.deleteDirectory(f);
            }
            catch (IOException ex)
            {
                Log.log(ex);
            }
        }
    }

    public void delete_application_launcher_data(Container c, ApplicationOptions prefs, Map<String, List<ApplicationDescription>> categories)
    {
        // Passes a one-element command array, the path returned by uninstaller_batch, to
        // Executor.execute.
        Executor.execute(new String[] { ApplicationUninstaller.uninstaller_batch() });
    }
}
