/*
 * Moves the Element Manager's node list (the bin/access folder) and cartridge registry between an
 * install folder and a backup folder named BEM_backup under the configured config folder, and
 * compares version strings. Pre-install copies the old install into that backup folder.
 * Post-install restores it if it exists; otherwise it lets the user pick an older install folder,
 * copies that folder through the same backup folder and restores it. Delete can take the backup
 * before wiping the folder. The static path constants are the shared state, and every hook joins
 * them onto the folder it is given.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.Options;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.maintenance.Backup;
import com.jalnovel.bcm.maintenance.Delete;
import com.jalnovel.bcm.maintenance.Install;
import com.jalnovel.bcm.maintenance.Restore;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.FileUtils;

public class BEMUtilities
{
    /**
     * Relative to an install folder: SUMMARY_FILE resolves to bin/access/summary.xml, the file
     * whose presence marks a folder as a valid install.
     */
    static public String SUMMARY_PATH = "bin" + File.separator + "access";
    static public String SUMMARY_NAME = "summary.xml";
    static public String SUMMARY_FILE = SUMMARY_PATH + File.separator + SUMMARY_NAME;
    static public String CARTRIDGE_PATH = "bin" + File.separator + "registry" + File.separator + "cartridges";
    /**
     * Joined with "_backup" to name the backup folder under the config folder.
     */
    static public String BEM = "BEM";

    /**
     * Orders strings of the form "main-build". The main part needs three dot-separated numbers,
     * and the build part needs at least four characters. For example, "1.2.10-b0012" against
     * "1.2.9-b0013" returns positive, since 10 > 9. With equal main parts, "0012" against "0013"
     * decides and the result is negative. A string without "-" makes nextToken throw.
     */
    static public class BEMVersion implements com.jalnovel.bcm.maintenance.Version
    {
        public int compare(String s1, String s2)
        {
            StringTokenizer t1 = new StringTokenizer(s1, "-");
            String mainVersion1 = t1.nextToken();
            String buildVersion1 = t1.nextToken();

            StringTokenizer t2 = new StringTokenizer(s2, "-");
            String mainVersion2 = t2.nextToken();
            String buildVersion2 = t2.nextToken();

            //  Compare 3-digits string separated by a "." first
            if (!mainVersion1.equals(mainVersion2))
            {
                String[] ver1 = mainVersion1.split("\\.");
                String[] ver2 = mainVersion2.split("\\.");

                for (int i=0; i<3; i++)
                {
                    if (!ver1[i].equals(ver2[i]))
                    {
                        // Compared as numbers rather than text, so "10" sorts after "9".
                        return (new Integer(ver1[i])).compareTo(new Integer(ver2[i]));
                    }
                }
            }

            // Only the last four characters are compared, and as text, so this matches numeric
            // order only for equal-length digit suffixes.
            buildVersion1 = buildVersion1.substring(buildVersion1.length()-4);
            buildVersion2 = buildVersion2.substring(buildVersion2.length()-4);

            return buildVersion1.compareTo(buildVersion2);
        }
    }

    /**
     * Copies the summary folder and the cartridge registry, where there is one, into
     * <config_folder>/BEM_backup. It returns false when a copy fails.
     */
    static public class BEMBackup implements Backup
    {
        public boolean operation(ApplicationDescription description, String application, String folder, Options options)
        {
            String config_folder = options.config_folder()
                                 + File.separator
                                 + BEM
                                 + "_backup";
            //If it doesn't exist, then there is no backup for us to do.
            if (!(new File(folder)).exists())
			{
                return true;
            }

            EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, "Backing up current Element Manager node list and cartridges", 0);

            try
			{
                // This copy has no existence check, so an install folder without bin/access throws
                // here and the method returns false.
                FileUtils.copyDirectory(new File(folder + File.separator + SUMMARY_PATH), new File(config_folder + File.separator + SUMMARY_PATH));
                if (new File(folder + File.separator + CARTRIDGE_PATH).exists())
                    FileUtils.copyDirectory(new File(folder + File.separator + CARTRIDGE_PATH), new File(config_folder + File.separator + CARTRIDGE_PATH));

                // Remove bes.zip from the backup directory.

                File bes_zip = new File(config_folder + File.separator + CARTRIDGE_PATH + File.separator + "bes.zip");
                // bes.zip is dropped from the backup after copying, and the result of delete is
                // ignored.
                if (bes_zip.exists())
					bes_zip.delete();
            }
			catch (IOException ex)
			{
                Log.log(ex);
                return false;
            }

            return true;
        }
    }

    /**
     * Mirror of BEMBackup that copies the backup folder into the install folder. Copy failures are
     * only logged.
     */
    static public class BEMRestore implements Restore
    {
        public boolean operation(ApplicationDescription description, String application, String folder, Options options)
        {
            String config_folder = options.config_folder()
                                 + File.separator
                                 + BEM
                                 + "_backup";

            //If there is no backup, don't restore anything.
            if (!(new File(config_folder)).exists())
			{
                return true;
            }

            EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, "Restoring Element Manager node list and cartridges to new installation", 0);

            // Remove bes.zip from the backup so the installed copy is not overwritten.

            File bes_zip = new File(config_folder + File.separator + CARTRIDGE_PATH + File.separator + "bes.zip");
            if (bes_zip.exists())
                bes_zip.delete();

            try
			{
                FileUtils.copyDirectory(new File(config_folder + File.separator + SUMMARY_PATH), new File(folder + File.separator + SUMMARY_PATH));
                // BEMBackup skips the cartridge folder when the install has none, so this copy can
                // throw after the summary copy has already succeeded; the exception is logged and
                // the restore is left partial.
                FileUtils.copyDirectory(new File(config_folder + File.separator + CARTRIDGE_PATH), new File(folder + File.separator + CARTRIDGE_PATH));
            }
			catch (IOException ex)
			{
                Log.log(ex);
            }

            // Returns true in every case, so callers cannot tell that a copy failed.
            return true;
        }
    }

    /**
     * The only false result comes from a failed backup. A failed deletion is logged and still
     * reports true.
     */
    static public class BEMDelete implements Delete
    {
        public boolean operation(ApplicationDescription description, String application, String folder, Options options)
        {
            // This dialog runs on the calling thread and has no parent. The answer decides whether
            // a backup is taken first; the folder is kept when that backup fails.
            int keep_rc = JOptionPane.showConfirmDialog( null,
                                                         "Do you want to save your Business Element Manager node list and installed cartridges?",
                                                         "Save Business Element Manager Configuration",
                                                         JOptionPane.YES_NO_OPTION );

			//Save the data.
			if (keep_rc == JOptionPane.YES_OPTION)
			{
				BEMBackup backup = new BEMBackup();
				if (!backup.operation(description, application, folder, options))
				{
					Log.log("failed to backup bem config before delete");
					return false;
				}
			}

            //Wipe out the current directory.
            try
			{
                FileUtils.deleteDirectory(new File(folder));
            }
			catch (IOException ex)
			{
                Log.log(ex);
            }

            return true;
        }
    }

    static public class BEMInstall implements Install
    {
        static public class BEMPreInstall implements Install.PreInstall
        {
            /**
             * Backup failure is only logged and installation goes ahead; this always returns true.
             * A backup taken here is what makes the post-install step restore instead of asking
             * for a folder.
             */
            public boolean operation(ApplicationDescription description, String application, String folder, Options options)
            {
                BEMBackup backup = new BEMBackup();
                //Back up the existing configuration before installing.
                if (!backup.operation(description, application, folder, options))
				{
					Log.log("failed to backup bem config before delete");
				}

                return true;
            }
        }

        static public class BEMPostInstall implements Install.PostInstall
        {
			/**
			 * Holds the arguments for run, which operation executes on the event dispatch thread.
			 * The constructor, which does the Program Files scan, runs on the thread that calls
			 * operation.
			 */
			static public class SafePostInstall implements Runnable
			{
				ApplicationDescription m_ale;
				String m_application;
				String m_folder;
				Options m_ao;
				boolean m_result = true;
				List<File> m_summary_paths;

				public SafePostInstall(ApplicationDescription ale, String application, String folder, Options ao)
				{
					m_ale = ale;
					m_application = application;
					m_folder = folder;
					m_ao = ao;

					EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, "Searching for previous versions of Business Element Manager", 0);
					WalkDirectoryAndFindEMs walker = new WalkDirectoryAndFindEMs();
					m_summary_paths = walker.findSummaries();
				}

				/**
				 * Shows the chooser and stores its result. It then interrupts the thread that
				 * started it, which wakes that thread from its sleep in time_based_file_chooser.
				 */
				static public class ChooserRunnable implements Runnable
				{
					public int m_return;
					public JFileChooser m_ch;
					public Thread m_parent;

					public ChooserRunnable(JFileChooser ch,  Thread parent)
					{
						// Stays CANCEL_OPTION until the dialog returns, which is what the timeout
						// path reports.
						m_return = JFileChooser.CANCEL_OPTION;
						m_ch = ch;
						m_parent = parent;
					}

					public void run()
					{
						m_return  = m_ch.showOpenDialog((Component)ApplicationOptions.get().get_object("FRAME_CONTAINER"));
						m_parent.interrupt();
					}
				}

				/**
				 * Waits at most 40 seconds (40*1000 ms) for the chooser thread. An earlier answer
				 * ends the sleep through the interrupt. After the wait, the chooser thread is
				 * interrupted and the selection is cancelled, and whatever m_return holds at that
				 * point is returned.
				 */
				int time_based_file_chooser(JFileChooser ch)
				{
					ChooserRunnable chooser_runnable = new ChooserRunnable(ch, Thread.currentThread());
					Thread thread = new Thread(chooser_runnable);
					thread.start();
					try
					{
						Thread.sleep(40*1000);
					}
					catch(InterruptedException ie)
					{
						//	do nothing.
					}
					thread.interrupt();

					//	if a file was selected, the thread would have been
					//	in the show open dialog	and be interrupted.
					//	if not, our timeout should have hit.
					//	so	this cancel file selection is harmless.

					chooser_runnable.m_ch.cancelSelection();

					return chooser_runnable.m_return;
				}

				/**
				 * Commons IO walker that collects summary.xml files below the Program Files
				 * folder. The root comes from the ProgramFiles environment variable and falls back
				 * to C:\Program Files.
				 */
				static class WalkDirectoryAndFindEMs extends DirectoryWalker
				{
					//	members
					String  m_rootFolder;

					//	constructor
					public WalkDirectoryAndFindEMs()
					{
						ProcessBuilder pb = new ProcessBuilder();
						Map<String,String> env = pb.environment();
						String programFiles = env.get("ProgramFiles");

						if(programFiles == null)
						{
							programFiles = "C:\\Program Files";
						}

						m_rootFolder = programFiles;
					}

					//	methods
					protected boolean handleDirectory(File directory, int depth, Collection results)
					{
						// Returning false stops the walk from going into that directory. The root
						// is always entered. Below it, a directory is walked only if its full path
						// contains one of the names tested below. Because the path includes its
						// ancestors, every folder under a matching one also matches, e.g.
						// "C:\Program Files\Jalnovel\x\bin".
						String path = directory.getPath();

						if(path.equals(m_rootFolder))
						{
							return true;
						}

						return path.contains( "Jalnovel")
							|| path.contains("BCM")
							|| path.contains("BusinessElementManager")
							|| path.contains("Business Element Manager");
					}
					protected void handleFile(File file, int depth, Collection results)
					{
						// Matches by substring, so a file named "old_summary.xml" is collected
						// too.
						if(file.getName().contains("summary.xml"))
						{
							results.add(file);
						}
					}

					List<File> findSummaries()
					{
						List<File> paths = new LinkedList<File>();

						try
						{
							walk( new File( m_rootFolder ), paths );
						}
						catch ( IOException ex )
						{
							// The walk adds files to paths as it goes, so after an IOException the
							// list holds whatever was found before it.
							Logger.getLogger(BEMUtilities.class.getName()).log(Level.SEVERE, null, ex);
						}

						return paths;
					}
				}

				/**
				 * Warns as soon as one file is found, not only when several are, and lists every
				 * path.
				 */
				void showWarningForMultipleEMInstalled()
				{
					if(m_summary_paths.size() > 0 )
					{
						String msg = "There may be more then one ("
									+m_summary_paths.size()
									+") Business Element Manager(s) installed on your PC.";

						msg += "\n";
						msg += "The following summary.xml files were discovered in your Program Files folder:\n";

						int mx = m_summary_paths.size();

						for(int ix = 0; ix < mx; ++ix)
						{
							msg += "   " + m_summary_paths.get(ix).getPath() + "\n";
						}

						msg += "Please uninstall or remove any Business Element Manager that is not installed through the Application Launcher.";

						JOptionPane.showMessageDialog( null, msg );
					}
				}

				/**
				 * An existing backup folder takes priority, and the chooser is not shown in that
				 * case. Otherwise the user can pick an older install to import, or cancel. The
				 * warning about found summary files comes at the end of both paths.
				 */
				public void run()
				{
					ApplicationDescription ale = m_ale;
					String application = m_application;
					String folder = m_folder;
					Options ao = m_ao;

					//	look for a previous installation
					//	and ask if this installation uses it.

					BEMRestore  restore = new BEMRestore();

					//	we want to copy here.
					String config_folder = ao.config_folder()
										 + File.separator
										 + BEM
										 + "_backup";

					if ((new File(config_folder)).exists())
					{
						if(!restore.operation(ale, application, folder, ao))
						{
							Log.log("Not able to restore BEM settings");
						}

						m_result = true;

						//	look for old weird installs and warn.
						showWarningForMultipleEMInstalled();
						return;
					}

					String default_folder = "";

					if (ao instanceof ApplicationOptions)
					{
						ApplicationOptions appOptions = (ApplicationOptions)ao;
						default_folder = ApplicationOptions.get_previous_em_install_folder();
						//	if the folder doesn't exist, default to root and display a path
						//	and pray for something good.
						if (!(new File(default_folder)).exists())
						{
							// The chooser then starts at the file system root.
							default_folder = File.separator;
						}
					}

					JFileChooser ch = new JFileChooser();
					ch.setDialogTitle("Node List Import - Select your existing Business Element Manager folder or cancel to abort.");
					ch.setCurrentDirectory(new File(default_folder));
					ch.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

					//	if the user cancels the operation, do nothing,
					//	else.
					//	confirm the folder as valid.
					//	if it is valid, store a copy of it.

					while(true)
					{
						int returnVal = ch.showOpenDialog(null);

						if(returnVal == JFileChooser.APPROVE_OPTION)
						{
							File file = ch.getSelectedFile();

							if((new File(file.getPath() + File.separator + SUMMARY_FILE)).exists())
							{
								//	backup previous EM configuration to the backup folder

								BEMBackup backup = new BEMBackup();
								// The chosen folder goes to the backup folder first and is then
								// restored from there into the new install. The results of both
								// calls are ignored.
								backup.operation(ale, application, file.getPath(), ao);

								//	restore this backup to the just created empty configuration
								//	of this install process.

								restore = new BEMRestore();
								restore.operation(ale, application, folder, ao);

								break;
							}

							// The selected folder lacks the summary file; after this message the
							// loop shows the chooser again.
							JOptionPane.showMessageDialog((Component)ApplicationOptions.get().get_object("FRAME_CONTAINER"),
														 "The selected folder doesn't contain a Business Element Manager installation.  " +
														 "Please select another folder or press cancel.\n" +
														 "NOTE:  Selecting cancel will stop the process of copying the existing Business Element Manager configuration into the new directory.");
						}
						else
						{
							//	user cancelled, bail.
							break;
						}
					}

					//	look for weird stuff.
					showWarningForMultipleEMInstalled();
				}
			} //	end of SafePostInstall

			/**
			 * EventQueue.invokeAndWait blocks until run finishes and throws an Error if called on
			 * the event dispatch thread itself, so this must be called from another thread.
			 * Exceptions are logged and the result is always true.
			 */
			public boolean operation(ApplicationDescription description, String application, String folder, Options options)
			{
				SafePostInstall spi = new SafePostInstall(description, application, folder, options);

				try
				{
					EventQueue.invokeAndWait(spi);
				}
				catch(InterruptedException ex)
				{
					Logger.getLogger(BEMUtilities.class.getName()).log(Level.SEVERE, null, ex);
				}
				catch(InvocationTargetException ex)
				{
					Logger.getLogger(BEMUtilities.class.getName()).log(Level.SEVERE, null, ex);
				}

				return true;
			}
        }

        /**
         * Each call returns a fresh hook object.
         */
        public PreInstall get_preinstall()
        {
            return new BEMPreInstall();
        }

        public PostInstall get_postinstall()
        {
            return new BEMPostInstall();
        }
    }
}
