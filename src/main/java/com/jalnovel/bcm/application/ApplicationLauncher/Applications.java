/*
 * Wires the launcher's event handling: init() registers listeners on the EnforcerEvent dispatcher
 * so that validation, batch and execute events reach the nested handlers. A validate event starts
 * a thread that checks whether the installed copy is current and, when it is not, runs the EULA
 * prompt, pre-install step, download, unpacking, tagging, link creation and post-install step in
 * that order. A validate-and-execute event then emits an execute event, which Execute turns into a
 * launch. BatchOperation replays a list of events on one thread. Progress and finish events are
 * sent throughout, so listeners see each stage start and end.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.ApplicationExecution;
import com.jalnovel.bcm.application.ApplicationExecution_ExecuteApp;
import com.jalnovel.bcm.application.ApplicationExecution_Web;
import com.jalnovel.bcm.application.Options;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventListener;
import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.io.ZipUtil;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.maintenance.Install;
import com.jalnovel.bcm.net.RemoteFile;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class Applications implements EventListener
{

	/**
	 * These three are null until init() creates them; the same Validate and Execute instances are
	 * shared with the BatchOperation that init() registers.
	 */
	Validate			m_validator;
	LauncherConfigParser.ListFetch			m_app_list;
	Execute		m_exec;

	/** Sends a progress-started event on creation and a progress-finished event
	 * with the end message when finished() is called.
	 *
	 */
	static class GenericProgress {
		/**
		 * The message for the finished event. It is sent only when finished() is called, so a
		 * stage that fails before that point leaves its progress open.
		 */
		String _endmsg;
		public GenericProgress ( String msg, String endmsg ) { EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, msg, 0); _endmsg=endmsg; };
		public void finished() { EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_FINISHED, _endmsg, 100);  }
	};



	/**
	 * The final operation for an application + options, its execution.
	 */
	public static class Execute implements EventListener
	{

		/**
		 * Only APPLICATION_EXECUTE events are handled; any other operation is ignored. The event
		 * must carry the URL, PROPERTIES and APPLICATION entries.
		 */
		public void consume(Event e)
		{
			 if( e.operation() == EnforcerEvent.APPLICATION_EXECUTE )
			 {
				 URL url = (URL)e.data().get(EnforcerEvent.URL);
				 ApplicationOptions ao = (ApplicationOptions) e.data().get(EnforcerEvent.PROPERTIES);

				 ApplicationDescription ale = (ApplicationDescription)e.data().get(EnforcerEvent.APPLICATION);
				 Log.log("Application stored at " + ale.full_folder_path());

				 // Any exception from the launch is logged here and not passed back to the
				 // dispatcher.
				 try
				 {
                     run(ale, url, ao);
				 }
				 catch( Exception ex )
				 {
					 Log.log(ex);
				 }
			 }
		}

		public void run( ApplicationDescription ale, java.net.URL url, ApplicationOptions ao )
		{
      		// Sends a finished event at 100 before launching, so any open progress shows as done
      		// while the application starts.
      		EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_FINISHED, "Launching...", 100);

			ApplicationExecution.Details details = new ApplicationExecution.Details();
            // For a web site, both the source and the path come from the descriptor's own URL. For
            // an installed application, the source is the event's URL and the path is the local
            // executable.
            if(ale.isWebSite()) {
                details.m_source = ale.getURL();
                details.m_path = details.m_source.toString();
            }
            else {
                details.m_source = url;
                details.m_path = ale.executable();
            }
			details.m_log = new Log();
			// Reads the runtime option from the global ApplicationOptions instance, not from the
			// ao argument.
			details.m_installer_only = ApplicationOptions.get().is_runtime_option_on("WEB_INSTALLER_ONLY");

			ApplicationExecution ae = null;
            if( ale.isWebSite() ) {
                ae = new ApplicationExecution_Web();
            }
            else {
                ae = new ApplicationExecution_ExecuteApp();
            }
            ae.execute( details );

		}
	}


	/**
	 * This process validates a single application.
	 *
	 *
	 */
	public static class Validate implements EventListener
	{

		/** Runs the validation of an event on its own thread. */

		public static class ThreadedConsume implements Runnable
		{
			/**
			 * The event to validate and the Validate that handles it, captured so that run() can
			 * call back into the synchronized method.
			 */
			Event m_e;
			Validate m_validator;

			public ThreadedConsume( Event e, Validate parent )
			{
				m_e = e;
				m_validator = parent;
			}
			public void run()
			{
				m_validator.threaded_consume(m_e);
			}
		}

		/**
		 * Returns at once. Each event gets its own thread, and because threaded_consume is
		 * synchronized, validations on one Validate instance still run one after another.
		 */
		public void consume(Event e)
		{
			ThreadedConsume tc = new ThreadedConsume(e, this);
			Thread t = new Thread(tc);
			t.start();

		}




		/**
		 * A class providing two functions;
		 * get_preinstall() and get_postinstall() which may be provided to override the
		 * application processes.
		 */
		public static class CommonInstallProcess implements Install
		{
			/**
			 * The default hooks used when the descriptor supplies no INSTALL_CLASS.
			 * threaded_consume ignores the boolean they return.
			 */
			public PreInstall get_preinstall()
			{
				return new PreInstall()
				{
					public boolean operation(ApplicationDescription ale, String application,
							String folder, Options ao)
					{
						return false;
					} // Does nothing atm, so return false.
				};
			}

			public PostInstall get_postinstall()
			{
				return new PostInstall()
				{
					public boolean operation(ApplicationDescription ale, String application,
							String folder, Options ao)
					{
						return false;
					}
				};
			}
		}

        /** This class calls the eula window on the event dispatch thread.
         *
         */
        public static class ShowEulaView implements Runnable {
            /**
             * m_finished is set on the event dispatch thread and read by the polling loop in
             * getEulaResponse on the validation thread.
             */
            EULAView    m_ev;
            boolean     m_finished;

            public ShowEulaView() {
                m_finished=false;
                m_ev = new EULAView();
            }
            
            public boolean isAccepted() {
                return m_ev.m_accepted;
            }

            boolean isFinished() {
                return m_finished;
            }

            public void run() {
                // Because the view is modal, setVisible blocks until the user closes it, so
                // m_finished becomes true only after a decision.
                m_ev.setModal(true);
                m_ev.setVisible(true);
                m_finished = true;
            }
        }

        /** Return the state of the EULA window as needed
         *
         */
        public boolean getEulaResponse(ApplicationDescription ale) {
            
            // The stored answer is keyed by title and version, for example "Viewer_EULA_2.1". A
            // new version has a new key, so the EULA is shown again.
            String eula =   ApplicationOptions.get().get(ale.m_title + "_EULA_" + ale.getVersion(),"false");

            // Only the presence of the key matters; its value is not read.
            boolean always_show = ApplicationOptions.get().get_runtime_preferences().containsKey("SHOW_ULAW_ALWAYS");

            // if we have said yes, no need to show it again
            if( !always_show && Boolean.parseBoolean(eula) )
                return true;

            // The view is built on this thread, and only run() happens on the event dispatch
            // thread.
            ShowEulaView ev = new ShowEulaView();
            
            try {
                EventQueue.invokeAndWait(ev);
            } catch (InterruptedException ex) {
                Logger.getLogger(Applications.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(Applications.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Normally invokeAndWait has already run the view, so this ends at once. If
            // invokeAndWait was interrupted, the view is still queued, and this polls every 300 ms
            // until the user closes it.
            while(true) {
                if( ev.isFinished() )
                    break;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Applications.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Only an acceptance is saved; a refusal leaves the key unchanged, so the user is
            // asked again next time.
            if( ev.isAccepted() )
                ApplicationOptions.get().put(ale.m_title + "_EULA_" + ale.getVersion(), "true");

            return ev.isAccepted();
        }

        /** Get the download for the application.
         *
         */
        public static class AcquireDownload
        {
            /**
             * The download source and the descriptor whose cached file is the target, set by the
             * package-private constructor.
             */
            URL 	m_URL = null;
            ApplicationDescription	m_ad  = null;
            Event   m_ev;

            AcquireDownload ( ApplicationDescription ale, URL url, Event e ) { m_ad = ale; m_URL = url; m_ev=e; }

            /**
             * Returns true only when the target folders were created and RemoteFile.download
             * reported success. On failure it sends "Download failed." as the finish event and
             * leaves the progress started here open.
             */
            public boolean get() {
                // Download Application from download server

                GenericProgress progress = new GenericProgress("Downloading application" , "Download application complete.");

                EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,"Downloading application", 0);

                Log.log("Downloading " + m_ad.m_title);

                boolean isSuccessful = false;

                Log.log("downloading to " + m_ad.getCachedFile());

                try
                {
                    // Creates all nested folders in the path
                    if(FileMgr.make_path_up_to_file(m_ad.getCachedFile()))
                    {
                        // A false result from make_path_up_to_file skips the download and leaves
                        // isSuccessful false, so it is reported as a download failure.
                        Log.log("made path for " + m_ad.getCachedFile()
                                + " downloading: "
                                + m_URL.getFile());
                        // Downloads file from the server
                        isSuccessful = RemoteFile.download(m_URL, m_ad.getCachedFile(), new DownloadFileProgress());

                    }

                }
                catch(Exception ex)
                {
                    Log.log("Failed to download " + m_URL.toString());
                    Log.log(ex);

                }
                if(!isSuccessful) {
                    Log.log("Failed to download application");
                    EnforcerEvent.send_finish_event("Download failed.");
                    return false;
                }

                progress.finished();

                return true;
            }
        };

        /**
         * Steps run in order, and each may end the run: EULA, pre-install, download, signature,
         * unpack, install, tagging, links, post-install. Only when all succeed, or when
         * validate_app finds the installed copy current, does the final execute or "Done." event
         * go out.
         */
        public synchronized void threaded_consume(Event e)
		{
            ApplicationDescription ale = (ApplicationDescription) e.data().get(EnforcerEvent.APPLICATION);

            // An event without an APPLICATION entry is dropped without any progress or finish
            // event.
            if( ale == null )
                return;

            EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, "Validating " + ale.m_title, 0);

            // Web sites have nothing to install. They only send the execute event when one was
            // asked for, then close the progress. No "Done." finish event is sent for them.
            if(ale.isWebSite()) {

                if( e.operation() == EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE )
                    EnforcerEvent.send_execute_event(e);

                EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_FINISHED, "Finished Validating " + ale.m_title, 100);

                return;
            }
            
            Log.log("Validating application " + ale.m_title);

            // The code base URL is read but not used further here. DOWNLOAD_URL must be present,
            // because its string form is taken straight away.
            URL codeBase = (URL)e.data().get(EnforcerEvent.URL);
            URL app_download = (URL)e.data().get(EnforcerEvent.DOWNLOAD_URL);
            String urlString = app_download.toString();
            Log.log(urlString);
            try {
                // Rebuilds the URL from its own string. If that throws, the original app_download
                // object is kept.
                app_download = new URL(urlString);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

            ApplicationOptions ao = (ApplicationOptions) e.data().get(EnforcerEvent.PROPERTIES);
            ale.set_cached_file_name_from_URL(app_download);
            Log.log("Application stored at " + ale.full_folder_path());


            // The download is cached under the options' temp folder with a name derived from the
            // download URL. AcquireDownload writes there and unpackage reads it.
            ale.setCachedFile(ao.get_temp_folder() + File.separator + ale.get_cached_file_name());




            //
            // Validate the application
            //

            EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,"Cached application", 0);

            // check if we've already downloaded and will only need validation
            if( !validate_app( ale, ao ) )
            {
                // A refused EULA ends the run before anything is downloaded or changed on disk.
                if( !getEulaResponse(ale) ) {
                    EnforcerEvent.send_finish_event("EULA not accepted.");
                    return;
                }

                // The descriptor may supply its own Install implementation under INSTALL_CLASS, as
                // BEMUtilities.BEMInstall does.
                Install install = (Install)ale.m_content.get("INSTALL_CLASS");

                if( install == null ) {
                    install = new CommonInstallProcess();
                }

                GenericProgress progress = new GenericProgress("Pre-installation step." , "Pre-instalation complete");
                
                // Pre installation step
                install.get_preinstall().operation(ale,ale.m_title,ale.full_folder_path(),ao);

                progress.finished();

                // Acquire the application
                AcquireDownload ad = new AcquireDownload( ale, app_download, e );
                // Each failing step below has already sent its own finish event, so these returns
                // add none.
                if( !ad.get() )
                    return;

                // Validate Application
                if (!validateSignature( ale, app_download, e )) {
        			return;
        		}


                // unpackage ZIP into cache
                if( !unpackage(ale, e) )
                    return;

                // install
                if( !install( ale, e ) )
                    return;

                // A new progress is started for the install stage here.
                progress = new GenericProgress("Installing application." , "Install complete.");
                // The tagging files are created only after unpacking, so validate_app on the next
                // run finds the version and name files only for a complete install.
                ale.createApplicationTaggingFiles();

                // Create link AFTER application has been unzipped successfully
                if( !ale.isSubcomponent() ) {
                    ApplicationUninstaller.create_link();

                    ApplicationLinks.install(ao,ale,ale.m_title);
                }

                // Post installation step
                install.get_postinstall().operation(ale,ale.m_title,ale.full_folder_path(),ao);

                Log.log("Application " + ale.m_title + " validated and installed");
            }

            // If set to execute is true
            if( e.operation() == EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE
                    && !ale.isSubcomponent() )
                EnforcerEvent.send_execute_event(e);
            else
                EnforcerEvent.send_finish_event("Done.");
		}

		/*******************************************************************
		 *
		 * Check if the application is valid on the local machine. Return false
		 * if it needs to be upadted
		 *
		 *******************************************************************/
		public boolean validate_app( ApplicationDescription ale, ApplicationOptions ao )
		{
			// Check version number
			String application_version = ale.application_version_file();
			// Both the version file and the name file must exist before anything else is checked;
			// missing either means a fresh install.
			boolean application_version_exists = (new File(application_version)).exists();
			String application_name = ale.application_name_file();
			boolean application_name_exists = (new File(application_name)).exists();

			if(application_version_exists && application_name_exists)
			{
				String version = "";

				try {
					version = FileMgr.copy_to_string( application_version, new IoProgress.NullProgress()).trim();
				}
				catch( Exception e )
				{
					Log.log(e);
					return false;
				}
				// A descriptor can supply its own comparator under CHECK_VERSION_CLASS; otherwise
				// GenericVersion is used.
				com.jalnovel.bcm.maintenance.Version v = (com.jalnovel.bcm.maintenance.Version)
						ale.m_content.get("CHECK_VERSION_CLASS");

				Log.log("Version check - have " + version + " checking against " + ale.getVersion());

				try {
					if( v == null )
					{
						v = new ApplicationDescription.GenericVersion();
					}
					// The arguments are the wanted version, then the installed one. A positive
					// result means the descriptor asks for a newer version than is installed, so
					// an update is needed. Equal or older counts as current.
					if( v != null
					&&  v.compare(ale.getVersion(), version) > 0 )
					{
						return false;
					}
				}
				catch( Exception e ) {
					Log.log(e);
					return false;
				}

				// This is an exact string match, so only the lowercase value "true" leads to the
				// zip check.
				if( ale.string("ZIPPED").equals("true") ) {

					// The check is on unless the options set auto.validate_application to
					// something other than "true".
					boolean validate_always = Boolean.parseBoolean(ao.get("auto.validate_application", "true"));

					if( validate_always )
					{
						// The application cache file holds the path of the zip that was extracted.
						// That path is read from it, not used as the zip itself.
						String cached_file = ale.application_cache_file();
						try {
							cached_file = FileMgr.copy_to_string( cached_file, new IoProgress.NullProgress()).trim();
						} catch (Exception ex) {
							// fall back to the cached download, if present
							cached_file = ale.getCachedFile();
							if( !(new File(cached_file)).exists() )
								cached_file = "";
						}

						// If neither the recorded path nor the cached download exists, the path is
						// empty and the extraction check is skipped, so the install counts as
						// valid.
						if( cached_file.length() > 0 )
						{
                            if( !FileMgr.exists(cached_file) ) {
                                return false;
                            }
							if( !ZipUtil.isExtracted( cached_file, ale.full_folder_path(), new ValidateZipFileProgress()) ) {
								return false;
                            }
						}
					}
				}
                else {
                    // For an unzipped application, the only check is that the executable file
                    // exists. The progress shows start, then either failure or completion.
                    ValidateZipFileProgress vp = new ValidateZipFileProgress();
                    vp.started();
                    if( !FileMgr.exists(ale.executable()) ) {
                      vp.error();
                      return false;
                    }
                    vp.finished();
                }

				return true;
			}

			Log.log("Not totally validated - missing config files");

			return false;
		}


		/**
		 * Always returns true after logging. The actual files are placed by unpackage and the
		 * install hooks.
		 */
		public boolean install( ApplicationDescription ale, Event e )
		{
			Log.log("Installing " + ale.m_title);

			return true;

		}

        /** Correctly formats progress events.
         *
         */
        static class ProgressEventHandler extends IoProgress.NullProgress {
            /**
             * Four labels in a fixed order: start, in progress, finished and error. Each array
             * passed in must have at least four entries.
             */
            protected String []m_names;

            ProgressEventHandler(String[] titles) {
                m_names = titles;
            }

            @Override
            public void started() {
                EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS_STARTED, m_names[0]+"...", 0);
                // Each event is followed by a 10 ms pause, which slows the I/O loop a little so
                // listeners can keep up.
                try { Thread.sleep(10); } catch(Exception e) {}
            }
            @Override
            public void making_progress(long total) {
                super.making_progress(total);
                // With no known total length, the percentage is -1. Then the label is shown
                // without a percentage, and the current count is sent as the value. For example,
                // with a percentage of 40 the text reads "Downloading %40...".
                long percent = (m_length == 0 ? -1 : percent_complete());

                if( percent != -1 )
                    EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,
                        m_names[1] + " %" + percent + "...", (int)percent);
                else
                    EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,
                    m_names[1] + "...", (int)m_current);
                try { Thread.sleep(10); } catch(Exception e) {}
            }
            @Override
            public void finished() { 
                EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,m_names[2] + "...", 100);
                try { Thread.sleep(10); } catch(Exception e) {}
            }
            @Override
            public void error() { 
                EnforcerEvent.send_progress_event(EnforcerEvent.APPLICATION_PROGRESS,m_names[3] + "...", 100);
                try { Thread.sleep(10); } catch(Exception e) {}
            }
        };

        static class ValidateZipFileProgress extends ProgressEventHandler {

            public ValidateZipFileProgress() {
                super( new String[]{"Validation started","Validating","Validation complete", "Validation failed"} );
            }
        };

        static class UnzipFileProgress extends ProgressEventHandler {

            public UnzipFileProgress() {
                super( new String[]{"Unzip process started","Unzipping","Unzip complete", "Unzip failed"} );
            }
        };

        static class DownloadFileProgress extends ProgressEventHandler {

            public DownloadFileProgress() {
                super( new String[]{"Download started","Downloading","Download complete", "Download failed"} );
            }
        };

		public boolean unpackage( ApplicationDescription ale, Event e )
		{
			Log.log("Unpackaging " + ale.m_title);

            GenericProgress progress = new GenericProgress("Unpackaging application." , "Unpackaging complete.");
            // unzip source file to destination directory
            boolean moved_old = false;

            // An earlier install, marked by either version file, is moved aside to "<folder>.old"
            // so that it can be put back if unpacking fails. Any older ".old" is deleted first,
            // because moveDirectory will not write over an existing target.
            if( !ale.isSubcomponent() && ((new File(ale.application_version_file())).exists() || (new File(ale.application_version_file_v0())).exists())) {
                try {
                    if(new File(ale.full_folder_path() +".old").exists())
                        FileUtils.deleteDirectory(new File(ale.full_folder_path() +".old"));
                } catch (IOException ex) {
                   Log.log(ex);
                }
                try {
                    FileUtils.moveDirectory(new File(ale.full_folder_path()), new File(ale.full_folder_path() + ".old"));
                    moved_old = true;
                } catch (IOException ex) {
                    Log.log(ex);
                }
            }
            
            // The source is the cached download written by AcquireDownload. A zipped download is
            // extracted into the application folder; any other download is copied to the
            // executable's path.
            String src_file = ale.getCachedFile();
            String dest_path = ale.full_folder_path();
            String _zipped =    (String) ale.m_content.get("ZIPPED");
            boolean isComplete=false;
            if( _zipped != null && Boolean.parseBoolean(_zipped) ) {
                isComplete = ZipUtil.unzip( src_file, dest_path, new UnzipFileProgress());
            }
            else {
                isComplete = FileMgr.copy(src_file, ale.executable(), new UnzipFileProgress());
            }
            // On failure, the partial folder is removed and the moved-aside install goes back only
            // if the move succeeded. On success, the ".old" folder stays on disk.
            if(!isComplete) {
                Log.log("Failed to unpackage application");
                try {
                    // the previous install goes back in place of the partial one
                    if(moved_old) {
                        FileUtils.deleteDirectory(new File(ale.full_folder_path()));
                        FileUtils.moveDirectory(new File(ale.full_folder_path() + ".old"), new File(ale.full_folder_path()));
                    }
                } catch (IOException ex) {
                    Log.log(ex);
                }
                EnforcerEvent.send_finish_event("Unable to unpackage.");
                return false;
            }

            progress.finished();

            return true;
		}

		/**
		 * Sends "Application validated." as a finish event. The catch is reached only if sending
		 * or logging throws.
		 */
		public boolean validateSignature( ApplicationDescription ale, URL download_url, Event e ) {
            Log.log("Validating application " + ale.m_title + " signature.");
        	try {
                // No signature check is performed; the download is accepted as is.
                EnforcerEvent.send_finish_event("Application validated.");
                return true;
            }
            catch( Exception ex ) {
                Log.log("Failed to validate signature " + ale.m_title);
                Log.log(ex);
                Log.log("Failed to validate application signature from download site");
                EnforcerEvent.send_finish_event("Unable to validate download.");
                return false;
            }
		}

	}// class Validate




/*********************************************************************
 *
 * This class runs a batch of events in order on a separate thread;
 * validation events are handled directly by the validator, all
 * others are dispatched.
 *
 ********************************************************************/

	public static class BatchOperation implements EventListener
	{
		/**
		 * The validator is called directly for validation events. The executor is stored but not
		 * used by the batch thread.
		 */
		Validate m_validator;
		Execute	 m_executor;
		public BatchOperation(Validate validator, Execute exec) { m_validator = validator; m_executor = exec; }

		public static class ThreadedConsume implements Runnable
		{
			Event m_e;
			BatchOperation m_parent;

			public ThreadedConsume( Event e, BatchOperation parent )
			{
				m_e = e;
				m_parent = parent;
			}
			public void run()
			{
	            // The batch event carries a Vector of events under BATCHED_EVENTS; with no list,
	            // nothing happens.
	            Vector<Event> events = (Vector<Event>)m_e.data().get(EnforcerEvent.BATCHED_EVENTS);

	            if( events == null )
	                return;

	            int mx = events.size();

				for( int ix = 0; ix < mx; ix++ )
				{
					Event e = events.elementAt(ix);

					// Validation runs on this batch thread and finishes before the next event is
					// looked at, which keeps the batch in order. It still shares the validator's
					// lock with threads started by Validate.consume.
					if( e.operation() == EnforcerEvent.APPLICATION_VALIDATE
					|| 	e.operation() == EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE ) {
						m_parent.m_validator.threaded_consume(e);
					}
					else {

						// Every other operation, execute included, goes back through the
						// dispatcher to whichever listener is registered for it.
						EnforcerEvent.ed().dispatch(e);
					}

				}
			}
		}

		/**
		 * Returns at once; the whole batch runs on one new thread.
		 */
		public void consume(Event e)
		{
		    ThreadedConsume tc = new ThreadedConsume(e, this);
           	Thread t = new Thread(tc);
			t.start();
		}




	}



	/********************************************************************
	 *
	 * INIT
	 *
	 *******************************************************************/

	public void init()
	{
		// init() must run before any of these events are dispatched; events sent earlier have no
		// listener here.
		m_app_list	= new	LauncherConfigParser.ListFetch();
		m_validator = new	Validate();
		m_exec		= new	Execute();

		EnforcerEvent.ed().add_event_listener(EnforcerEvent.INIT, m_app_list );
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_VALIDATE, m_validator );
		// One Validate instance takes both validate operations, so its synchronized method orders
		// them together.
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE, m_validator );
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_BATCH,	new BatchOperation(m_validator,m_exec));
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_EXECUTE, m_exec );
	}



	/**
	 * Applications is an EventListener, but it is not registered for any event in init(), and this
	 * method does nothing.
	 */
	public void consume(Event e)
	{
	}

}
