/*
 * Wires application handling to the EnforcerEvent dispatcher: validation events start a background
 * check that downloads, unpacks and links an application when its cached copy is missing or stale,
 * and execute events launch it. Validation runs on one new thread per event, but only one
 * validation runs at a time because all of them lock the same Validate instance. The event data
 * supplies the application description, the download URL and the options. Each stage reports
 * through progress events and ends with either an execute event or a finish event carrying a
 * status message.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.application.ApplicationExecution;
import com.jalnovel.bcm.application.ApplicationExecution_ExecuteApp;
import com.jalnovel.bcm.application.ApplicationExecution_Web;
import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationLinks;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationOptions;
import com.jalnovel.bcm.application.ApplicationLauncher.EnforcerEvent;
import com.jalnovel.bcm.application.ApplicationLauncher.LauncherConfigParser;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventListener;
import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.io.ZipUtil;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.maintenance.Install;
import com.jalnovel.bcm.maintenance.Version;
import com.jalnovel.bcm.net.RemoteFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class Applications implements EventListener {
	Validate			m_validator;
	LauncherConfigParser.ListFetch			m_app_list;
	Execute				m_exec;

	/**
	 * Listeners exist only after this runs. INIT goes to the list fetcher, both validate
	 * operations share one Validate instance, and execute goes to Execute.
	 */
	public void init() {
		m_app_list = new LauncherConfigParser.ListFetch();
		m_validator = new Validate();
		m_exec = new Execute();
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.INIT, m_app_list);
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_VALIDATE, m_validator);
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE, m_validator);
		EnforcerEvent.ed().add_event_listener(EnforcerEvent.APPLICATION_EXECUTE, m_exec);
	}
	
	/**
	 * Applications is never registered with the dispatcher here, so this receives nothing from
	 * init.
	 */
	public void consume(Event e) {
	}
	
	public static class Validate implements EventListener {
		/**
		 * Hands the event to a new thread so the dispatcher does not wait for downloads. The
		 * threads queue on the synchronized threaded_consume.
		 */
		public void consume(Event e) {
			ThreadedConsume tc = new ThreadedConsume(e,this);
			Thread t = new Thread(tc);
			t.start();
		}

		/*
		 * This function manages the process of downloading and installing
		 * applications.
		 * 
		 * This function is synchronized so only 1 application can be validated
		 * at a time.
		 */
		public synchronized void threaded_consume(Event e) {
			// An event without an application description ends here with no progress or finish
			// event.
			ApplicationDescription desc = (ApplicationDescription) e.data().get(
					EnforcerEvent.APPLICATION);

			if (desc == null)
				return;

			EnforcerEvent.send_progress_event(
					EnforcerEvent.APPLICATION_PROGRESS_STARTED,
					"Validating", 0);
			// Web sites need no download, so they go straight to execute when that was asked for.
			if(desc.isWebSite()){
				if(e.operation()==EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE){
					EnforcerEvent.send_execute_event(e);
				}
				EnforcerEvent.send_progress_event(
						EnforcerEvent.APPLICATION_PROGRESS_FINISHED,
						"Validating", 100);
				return;
			}
			
			e.getEventDispatcher().log("Validating application " + desc.m_title);
						
			URL source = (URL) e.data().get(EnforcerEvent.URL);
			URL download_url = (URL) e.data().get(EnforcerEvent.DOWNLOAD_URL);
			ApplicationOptions properties = (ApplicationOptions) e.data()
					.get(EnforcerEvent.PROPERTIES);

			String app_path = properties.cache_relative_path(desc.path());
			e.getEventDispatcher().log("Application stored at " + app_path);


			String temp_path = properties.get_temp_folder();
			// URL.getFile keeps the leading slash and any query, so a download of /apps/tool.zip
			// is cached as temp + separator + /apps/tool.zip.
			String filename = temp_path + File.separator + download_url.getFile();

			EnforcerEvent.send_progress_event(
					EnforcerEvent.APPLICATION_PROGRESS,
					"Cached application", 0);

			// A false result means no usable cached copy, so the whole pipeline below runs. A true
			// result skips straight to execute or finish.
			if (validate_app(desc, properties, filename) == false) {
				// INSTALL_CLASS is optional. Its pre-install step runs before the download and its
				// post-install step runs after the links are made.
				Install step = (Install) desc.m_content
						.get("INSTALL_CLASS");
				if (step != null) {
					GenericProgress prog = new GenericProgress("Pre-installation step.", "Pre-instalation complete");
					step.get_preinstall().operation(desc, desc.m_title, properties.cache_relative_path(desc.path()),properties );
					prog.finished();
				}

				new GenericProgress("Downloading application", "Download application complete.");
				
				EnforcerEvent.send_progress_event(
						EnforcerEvent.APPLICATION_PROGRESS,
						"Downloading application", 0);

				e.getEventDispatcher().log("Downloading " + desc.m_title);
					
				// Each failing stage sends a finish event with its own message and returns, so no
				// execute event follows a failure.
				if (download(desc,properties, download_url, filename) == false) {
					e.getEventDispatcher().log("Failed to download application");
					EnforcerEvent.send_finish_event("Download failed.");
					return;
				}

				e.getEventDispatcher().log("Validating application " + desc.m_title + " signature.");
				if (validateSignature(desc,download_url,properties) == false) {
					e.getEventDispatcher().log("Failed to validate application signature from download site");
					EnforcerEvent.send_finish_event("Unable to validate download.");
					return;
				}
				
				new GenericProgress("Unpackaging application.", "Unpackaging complete.");					
				
				boolean moved_old = false;
				// Subcomponents unpack over the existing folder with no backup. Other applications
				// move their folder aside as path.old first.
				if (desc.isSubcomponent() == false) {
					try {
						// A leftover .old folder is removed first, because FileUtils.moveDirectory
						// fails when the destination already exists.
						if (new File(properties.cache_relative_path(desc.path())
								+ ".old").exists()) {
							FileUtils.deleteDirectory(new File(properties
									.cache_relative_path(desc.path())
									+ ".old"));
						}
					} catch (IOException e2) {
						Log.log(e2);
					}

					try {
						FileUtils.moveDirectory(
								new File(properties
										.cache_relative_path(desc.path())),
								new File(properties
										.cache_relative_path(desc.path())
										+ ".old"));
						// Set only after a successful move, so the rollback below runs only when a
						// backup really exists.
						moved_old = true;
					} catch (IOException e1) {
						Log.log(e1);
					}
				}
		
				e.getEventDispatcher().log("Unpackaging " + desc.m_title);	
				if (unpackage(desc, download_url, properties) == false) {
					e.getEventDispatcher().log("Failed to unpackage application");
					// Rollback: the partly unpacked folder is deleted and the backup is moved back
					// to the application path.
					try {
						// the previous install goes back in place of the partial one
						if (moved_old) {
							FileUtils.deleteDirectory(new File(app_path));
							FileUtils.moveDirectory(new File(app_path + ".old"), new File(app_path));
						}
					} catch (IOException e4) {
						Log.log(e4);
					}
					EnforcerEvent.send_finish_event("Unable to unpackage.");
					return;
				}

				e.getEventDispatcher().log("Installing " + desc.m_title);
				if (install(desc, properties) == false) {
					e.getEventDispatcher().log("Failed to install application");
					EnforcerEvent.send_finish_event("Unable to install application.");
					return;		
				}
				new GenericProgress("Installing application.", "Install complete.");
				// Writes the version file that validate_app reads on the next run, and the title
				// file. A failure here is only logged and does not stop the install.
				if (desc.isSubcomponent() == false) {
					try {
						String name = properties.cache_relative_path(desc
								.application_version_file());
						OutputStream out = new FileOutputStream(name);
						out.write(desc.getVersion().getBytes());
						out.close();
						name = properties.cache_relative_path(desc
								.application_name_file());
						out = new FileOutputStream(name);
						out.write(desc.m_title.getBytes());
						out.close();
					} catch (Exception e3) {
						Log.log(e3);
					}
				}
				if(desc.isWebSite()==false){
					ApplicationLinks.install(properties,desc,desc.m_title);
				}
				if (step != null) {
					step.get_postinstall().operation(desc, desc.m_title,properties.cache_relative_path(desc.path()), properties );
				}
				e.getEventDispatcher().log("Application " + desc.m_title + " validated and installed");
			}
						
			// Subcomponents never trigger an execute event, even for validate-and-execute.
			if (e.operation() == EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE && desc.isSubcomponent() == false) {
				EnforcerEvent.send_execute_event(e);
			} else {
				EnforcerEvent.send_finish_event("Done.");
			}
		}

		/**
		 * Returns true only when the downloaded file is still in the temp folder and the checks
		 * below pass. A missing download always forces a reinstall.
		 */
		public boolean validate_app(ApplicationDescription desc,
				ApplicationOptions properties, String filename) {
			if (FileMgr.exists(filename) == false)
				return false;

			String path = properties.cache_relative_path(desc.path());

			// For applications, an unreadable version file or any exception from the comparison
			// counts as stale. A positive compare of the described version against the installed
			// one also forces a reinstall.
			if (desc.isApplication()) {
				String have_version = "";
				try {

					have_version = FileMgr.copy_to_string(
							properties
									.cache_relative_path(desc
											.application_version_file()), new IoProgress.NullProgress())
							.trim();
				} catch (Exception e) {
					Log.log(e);
					return false;
				}

				// When no CHECK_VERSION_CLASS is given, the version check is skipped.
				Version v = (Version) desc.m_content.get("CHECK_VERSION_CLASS");

				Log.log("Version check - have " + have_version+" checking against "+desc.getVersion());
				
				try {
					if (v != null && v.compare(desc.getVersion(),have_version) > 0)
						return false;
				} catch (Exception e) {
					Log.log(e);
					return false;
				}
			}

			// The zip content check can be turned off with the auto.validate_application
			// preference, which defaults to true. When it is off, the cached zip alone is enough.
			if (filename.indexOf(".zip") != -1) {
				if((Boolean.parseBoolean(properties.get("auto.validate_application","true")))){
					if (ZipUtil.isExtracted(filename, path,new ValidateZipFileProgress()) == false)
						return false;
				}
			} else {
				// Non-zip downloads count as installed only when the executable path exists.
				ValidateZipFileProgress prog = new ValidateZipFileProgress();
				prog.started();
				if (FileMgr.exists(desc.executable()) == false){
					prog.error();
					return false;
				}
				prog.finished();
			}

			return true;
		}

		public boolean install(ApplicationDescription desc,
				ApplicationOptions properties) {
			return true;
		}

		/**
		 * Reads the file back from the temp folder. A name without .zip is copied to the
		 * executable path, and anything else is unzipped into the application folder.
		 */
		public boolean unpackage(ApplicationDescription desc,
				URL download_url, ApplicationOptions properties) {
			String filename = download_url.getFile();
			String src = properties.cache_relative_path("temp")
					+ File.separator + filename;

			String unzip_dst = properties.cache_relative_path(desc.path());

			if (filename.indexOf(".zip") == -1) {
				return FileMgr.copy(src, desc.executable(),
						new UnzipFileProgress());
			} else {
				return ZipUtil.unzip(src, unzip_dst,
						new UnzipFileProgress());
			}
		}

		/**
		 * Creates the parent folders first. Any exception, or a failed remote download, yields
		 * false.
		 */
		public boolean download(ApplicationDescription desc,
				ApplicationOptions properties, URL download_url,
				String filename) {
			Log.log("downloading to " + filename);

			try {
				if (FileMgr.make_path_up_to_file(filename) == false)
					return false;

				Log.log("downloading to " + download_url.getFile());
				if(RemoteFile.download(
						download_url, filename, new DownloadFileProgress()))
					return true;
			} catch (Exception e) {
				Log.log("Failed to download "+ download_url.toString());
				Log.log(e);
			}

			return false;
		}

		public boolean validateSignature(ApplicationDescription desc,URL url,
				ApplicationOptions properties) {
			return true;
		}

		/**
		 * The four labels are used by index: 0 started, 1 in progress, 2 complete, 3 failed.
		 */
		static class DownloadFileProgress extends ProgressEventHandler {
			public DownloadFileProgress() {
				super(new String[] { "Download started", "Downloading",
						"Download complete", "Download failed" });
			}
		}

		static class UnzipFileProgress extends ProgressEventHandler {
			public UnzipFileProgress() {
				super(new String[] { "Unzip process started", "Unzipping",
						"Unzip complete", "Unzip failed" });
			}
		}

		static class ValidateZipFileProgress extends ProgressEventHandler {
			public ValidateZipFileProgress() {
				super(new String[] { "Validation started", "Validating",
						"Validation complete", "Validation failed" });
			}
		}

		/**
		 * Turns IoProgress callbacks into dispatcher progress events. Each callback then sleeps 10
		 * ms, so one transfer thread sends at most about one event per 10 ms.
		 */
		static class ProgressEventHandler extends IoProgress.NullProgress {
			protected String m_names[];

			ProgressEventHandler(String names[]) {
				m_names = names;
			}

			public void started() {
				EnforcerEvent.send_progress_event(
						EnforcerEvent.APPLICATION_PROGRESS_STARTED,
						m_names[0] + "...", 0);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}

			public void making_progress(long bytes_made) {
				super.making_progress(bytes_made);
				// An m_length of zero means the total is unknown. Then the raw byte count
				// m_current is sent, cast to int, as the progress value. Otherwise, a percent of
				// 25 gives the text "Downloading %25...".
				long percent = (m_length == 0) ? -1 : percent_complete();
				if (percent != -1)
					EnforcerEvent.send_progress_event(
							EnforcerEvent.APPLICATION_PROGRESS, m_names[1]
									+ " %" + percent + "...", (int) percent);
				else
					EnforcerEvent.send_progress_event(
							EnforcerEvent.APPLICATION_PROGRESS, m_names[1]
									+ "...", (int) m_current);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}

			public void finished() {
				EnforcerEvent.send_progress_event(
						EnforcerEvent.APPLICATION_PROGRESS, m_names[2]
								+ "...", 100);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}

			/**
			 * A failure reports 100 like completion does, so only the label tells the two apart.
			 */
			public void error() {
				EnforcerEvent.send_progress_event(
						EnforcerEvent.APPLICATION_PROGRESS, m_names[3]
								+ "...", 100);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}

		/*
		 * Object used to push the work of validating an application to another
		 * thread.
		 */
		public static class ThreadedConsume implements Runnable {
			/**
			 * Holds one event so the Runnable can call back into the shared, synchronized
			 * validator.
			 */
			Event m_e;

			Validate m_validator;

			public ThreadedConsume(Event e, Validate validator) {
				m_e = e;
				m_validator = validator;
			}

			public void run() {
				m_validator.threaded_consume(m_e);
			}
		}
	}
	
	public static class Execute implements EventListener {

		/**
		 * Acts only on APPLICATION_EXECUTE. Any exception from launching is logged and not passed
		 * on.
		 */
		public void consume(Event e) {
			if (e.operation() == EnforcerEvent.APPLICATION_EXECUTE) {
				URL source = (URL) e.data().get(EnforcerEvent.URL);
				ApplicationOptions properties = (ApplicationOptions) e.data()
						.get(EnforcerEvent.PROPERTIES);
				ApplicationDescription desc = (ApplicationDescription) e.data()
						.get(EnforcerEvent.APPLICATION);
				
				String app_path = properties.cache_relative_path(desc.path());
				e.getEventDispatcher().log("Application stored at " + app_path);
				try {
					run(desc, source, properties);
				} catch (Exception err) {
					Log.log(err);
				}
			}
		}

		/**
		 * Web sites use the description's own URL as both source and path. Other applications use
		 * the event's URL as source and the executable as path.
		 */
		public void run(ApplicationDescription desc, URL source,ApplicationOptions properties) {
			EnforcerEvent.send_progress_event(
					EnforcerEvent.APPLICATION_PROGRESS_FINISHED, "Launching...",
					100);

			ApplicationExecution.Details details = new ApplicationExecution.Details();
			if (desc.isWebSite()) {
				details.m_source = desc.getURL();
				details.m_path = details.m_source.toString();
			} else {
				details.m_source = source;
				details.m_path = desc.executable();
			}
			details.m_log = new Log();
			ApplicationExecution execution = null;
			if(desc.isWebSite())
				execution = new ApplicationExecution_Web();
			else
				execution = new ApplicationExecution_ExecuteApp();
			execution.execute(details);
		}

	}
	/**
	 * The constructor sends the start event at once, and finished must be called to send the end
	 * message.
	 */
	static class GenericProgress {
		String _endmsg;
	
		public GenericProgress(String message, String end){
			EnforcerEvent.send_progress_event(
					EnforcerEvent.APPLICATION_PROGRESS_STARTED, message, 0);
			_endmsg = end;	
		}
	
		public void finished(){
			EnforcerEvent.send_progress_event(
					EnforcerEvent.APPLICATION_PROGRESS_FINISHED, _endmsg, 100);
		}
	}
}
