/*
 * Builds the launcher panel, fills it from application lists it receives as events, and turns the
 * user's choices back into events on the shared EnforcerEvent dispatcher. EnforcerGUI.createGUI
 * merges runtime options, installs an authenticator, builds a UI (which adds itself to the host
 * container and registers as a listener), then dispatches VERSION and INIT. UI.consume queues each
 * incoming event onto the Swing thread through EventForwarder, and local_consume then acts on it.
 * Those events update the table, progress bar and status text, start a batch install, or exit the
 * JVM. The category map m_catagories is only filled once an APPLICATION_LIST_UPDATED event
 * arrives.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationLauncherLogFileViewer;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationLauncherView;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationLinks;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationOptions;
import com.jalnovel.bcm.application.ApplicationLauncher.ApplicationUninstaller;
import com.jalnovel.bcm.application.ApplicationLauncher.Applications;
import com.jalnovel.bcm.application.ApplicationLauncher.Deleter;
import com.jalnovel.bcm.application.ApplicationLauncher.EnforcerEvent;
import com.jalnovel.bcm.application.ApplicationLauncher.UserCredentialManagement;
import com.jalnovel.bcm.application.ApplicationLauncher.UserLoader;
import com.jalnovel.bcm.application.ApplicationLauncher.Version;
import com.jalnovel.bcm.application.ApplicationProperties;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventListener;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.net.RemoteFile;
import com.jalnovel.bcm.net.WebBrowserLaunch;

import java.applet.Applet;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;


/**
 * Only groups the two nested types below; it has no members of its own.
 */
public class AppletLauncher 
{

	/**
	 * Launcher panel: widgets such as m_application_table and m_run_button come from
	 * ApplicationLauncherView, and dispatcher events arrive through consume.
	 */
	static public class UI
		extends ApplicationLauncherView
		implements EventListener 
	{
	
		Container m_container;
		/**
		 * Category name to application list, replaced as a whole by each APPLICATION_LIST_UPDATED
		 * event; the code reads the keys "Applications" and "Additional Applications".
		 */
		Map<String,List<ApplicationDescription>>  m_catagories;
		Applications m_application_handler;
		ApplicationOptions m_prefs;
		/**
		 * Base URL the launcher was loaded from; upload targets are resolved against it and it is
		 * put into every application event as EnforcerEvent.URL.
		 */
		URL m_code_base;
		/**
		 * Backs m_application_table; the same instance is emptied and refilled on each list
		 * change, so a table row number indexes it directly.
		 */
		ApplicationListModel m_application_table_model;
		
		/**
		 * Turns the download-list selection into a URL via ale.find_matching_url and stores it in
		 * the description's content under SELECTED_URL. It then puts the URL, prefs, code base and
		 * description into the event. Returns false, with nothing added to the event, when no URL
		 * matches or any step throws, and callers only dispatch on true.
		 */
		protected boolean fill_in_event(Event ev,ApplicationDescription ale)
		{
			String selected_url = "";
			URL download_url = null;
			try
			{
				selected_url = (String) getM_download_list().getSelectedValue();
				download_url = ale.find_matching_url(selected_url);
				if (download_url == null)
				{
					Log.log("Failed to find valid download URL " + selected_url); //$NON-NLS-1$
					return false;
				}
				ale.m_content.put("SELECTED_URL",download_url); //$NON-NLS-1$
				Log.log("Download URL " + selected_url); //$NON-NLS-1$
			}
			catch (Exception ex)
			{
				Log.log("Failed to validate application due to download URL being incorrect"); //$NON-NLS-1$
				return false;
			}
			ev.data().put(EnforcerEvent.DOWNLOAD_URL,download_url);
			ev.data().put(EnforcerEvent.PROPERTIES,m_prefs);
			ev.data().put(EnforcerEvent.URL,m_code_base);
			ev.data().put(EnforcerEvent.APPLICATION,ale);
			return true;
		}
		
		/**
		 * Row -1 means nothing is selected in the table; otherwise the row indexes the model.
		 */
		ApplicationDescription get_selected_application()
		{
			int row = m_application_table.getSelectedRow();
			if (row == -1)
				return null;
			return m_application_table_model.get(row);
		}
		
		/**
		 * The event is dispatched only if fill_in_event succeeded, and the selection is cleared in
		 * every case. That leaves Run disabled until the user picks again.
		 */
		void run_selected_application()
		{
			ApplicationDescription ad = get_selected_application();
			if (ad == null)
				return;
			try
			{
				Log.log("Executing application " + ad.m_title); //$NON-NLS-1$
				Event ev = new Event();
				ev.set_operation(EnforcerEvent.APPLICATION_VALIDATE_AND_EXECUTE);
				if (fill_in_event(ev,ad))
				{
					EnforcerEvent.ed().dispatch(ev);
				}
			}
			catch (Exception exc)
			{
				Log.log(exc);
			}
			clear_application_selection();
		}
				
		/**
		 * Emptying the download list and disabling Run keeps the button in step with the table
		 * selection; update_download_list_from_applicaiton_config is what enables it again.
		 */
		void clear_application_selection()
		{
			m_application_table.clearSelection();
			getM_download_list().setListData(new String[0]);
			m_run_button.setEnabled(false);
			
		}
		
		/**
		 * In setup_application_titles the selection has just been cleared, so there this returns
		 * at once.
		 */
		void set_selected_download_list()
		{
			ApplicationDescription ad = get_selected_application();
			if (ad == null)
			{
				return;
			}
			update_download_list_from_applicaiton_config(ad);
		}
		
		/**
		 * The location label and the list panel are always shown or hidden together.
		 */
		void change_download_list_visibility(boolean how)
		{
			m_download_load_location_tag.setVisible(how);
			m_download_list_panel.setVisible(how);
		}
		
		/**
		 * Shows the description's URL names and preselects the first one, so fill_in_event has a
		 * value to match without further clicks. JList ignores index 0 when the list is empty.
		 */
		void update_download_list_from_applicaiton_config(ApplicationDescription ale)
		{
			Vector<String> v = ale.getURLNames();
			String [] url_names = v.toArray(new String[0]);
			getM_download_list().setListData(url_names);
			getM_download_list().setSelectedIndex(0);
			m_run_button.setEnabled(true);
			String note_button_text = ale.string("NOTE_URL_NAME"); //$NON-NLS-1$
			// The release notes button is shown only for a non-empty NOTE_URL_NAME; otherwise it
			// is reset to its default label, disabled and hidden.
			if (note_button_text != null && note_button_text.length() > 0)
			{
				m_release_notes.setVisible(true);
				m_release_notes.setText(note_button_text);
				m_release_notes.setEnabled(true);
			}
			else
			{
				m_release_notes.setText("Release Notes");
				m_release_notes.setEnabled(false);
				m_release_notes.setVisible(false);
			}
		}
		
		/**
		 * Lets the user pick one .htm file and uploads it to a fixed path on the code base's
		 * server. The chosen path is saved in prefs before the upload, so it is kept even if the
		 * upload fails. A false result from RemoteFile.upload is not logged; only exceptions are.
		 */
		protected void upload_web_button() 
		{
			try
			{
				JFileChooser fc = new JFileChooser();
				String last_path = m_prefs.get("last.web.upload.path",""); //$NON-NLS-1$ //$NON-NLS-2$
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// Preselecting the last file makes the dialog open in that folder.
				if (last_path.length() > 0)
					fc.setSelectedFiles(new File[]{ new File(last_path)});
				fc.setAcceptAllFileFilterUsed(false);
				FileFilter filter = new FileNameExtensionFilter("Web Page","htm"); //$NON-NLS-1$ //$NON-NLS-2$
				fc.addChoosableFileFilter(filter);
				int returnVal = fc.showOpenDialog(this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				File file = fc.getSelectedFile();
				m_prefs.put("last.web.upload.path",file.getPath()); //$NON-NLS-1$
				URL upload_url = new URL(m_code_base,"/oam/em.web.admin/north_panel.htm"); //$NON-NLS-1$
				if (RemoteFile.upload(upload_url,file.getPath(), new IoProgress.NullProgress()))
				{
					Log.log("file " + file.getPath() + " transfered successfully."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			catch (Exception ex)
			{
				Log.log("Failed to upload custom config file"); //$NON-NLS-1$
				Log.log(ex);
			}
		}
		
		
		/**
		 * Same flow as upload_web_button, but it takes .xml files, remembers the path under its
		 * own key, and uploads to al_control_file.xml on the code base's server.
		 */
		protected void upload_custom_config() 
		{
			try
			{
				JFileChooser fc = new JFileChooser();
				String last_path = m_prefs.get("last.custom.config.upload.path",""); //$NON-NLS-1$ //$NON-NLS-2$
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setAcceptAllFileFilterUsed(false);
				FileFilter filter = new FileNameExtensionFilter("Configuration","xml"); //$NON-NLS-1$ //$NON-NLS-2$
				fc.addChoosableFileFilter(filter);
				if (last_path.length() > 0)
					fc.setSelectedFiles(new File[]{ new File(last_path)});
				int returnVal = fc.showOpenDialog(this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				File file = fc.getSelectedFile();
				m_prefs.put("last.custom.config.upload.path",file.getPath()); //$NON-NLS-1$
				URL upload_url = new URL(m_code_base,"/oam/em.web.admin/al_control_file.xml"); //$NON-NLS-1$
				if (RemoteFile.upload(upload_url,file.getPath(), new IoProgress.NullProgress()))
				{
					Log.log("file " + file.getPath() + " transfered successfully."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			catch (Exception ex)
			{
				Log.log("Failed to upload custom config file"); //$NON-NLS-1$
				Log.log(ex);
			}
		}
		
		/**
		 * Passes the selected combo title, with the category map and prefs, to
		 * ApplicationLinks.install; an empty combo (index -1) does nothing.
		 */
		protected void desktop_link_create() 
		{
			int row = m_desktop_link_list.getSelectedIndex();
			if (row == -1)
			{
				return;
			}
			String value = (String) m_desktop_link_list.getSelectedItem();
			ApplicationLinks.install(m_catagories,m_prefs,value);
		}
		
		/**
		 * The list last shown in the table, kept so reset_application_titles can redraw it with
		 * fresh status text after an install finishes.
		 */
		List m_last_application_title_list = null;
		void reset_application_titles()
		{
			// Does nothing until setup_application_titles has run at least once.
			if (m_last_application_title_list != null)
				setup_application_titles(m_last_application_title_list);
		}
		
		/**
		 * Refills the table from one category list. The selection is cleared first because the
		 * model is about to be emptied. The filler's constructor clears the model, and
		 * filter_array then adds each matching non-null description.
		 */
		void setup_application_titles(List applications)
		{
			clear_application_selection();
			m_last_application_title_list = applications;
			FillApplicationDescriptionModel model_filler = new FillApplicationDescriptionModel(m_application_table_model);
			ApplicationDescription.filter_array(applications,model_filler);
			int mx = model_filler.get().getRowCount();
			for (int ix=0;ix<mx;ix++)
			{
				// Web site entries skip loadActiveVersion; the status column never asks them for a
				// version.
				ApplicationDescription ad = model_filler.get().get(ix);
				
				if (! ad.isWebSite())
					ad.loadActiveVersion();
			}
			// Widths are set again after every refill, because fireTableStructureChanged makes
			// JTable rebuild its columns from the model and drop earlier widths.
			m_application_table.getColumnModel().getColumn(0).setPreferredWidth(200);				
			m_application_table.getColumnModel().getColumn(1).setPreferredWidth(0);				
			set_selected_download_list();
		}
		
		
		
		/**
		 * The viewer is pointed at the prefs' log file and reloaded before it is shown, so it
		 * opens with the current content.
		 */
		protected void log_view() 
		{
			ApplicationLauncherLogFileViewer f = new  ApplicationLauncherLogFileViewer();
			f.getM_file_name().setText(m_prefs.log_file_name());
			f.reload();
			f.setVisible(true);
		}
		
		/**
		 * Clicking in the download list takes the same path as the Run button.
		 */
		protected void m_download_listMouseClicked(MouseEvent evt) 
		{
			run_selected_application();
		}

		/**
		 * Enables the progress widgets around the uninstall. It calls
		 * ApplicationUninstaller.create_link before the Deleter removes the launcher data for the
		 * known categories. All of this runs on the calling thread.
		 */
		protected void clear_app_cache() 
		{
	  		getM_progress_bar().setEnabled(true);
	  		getM_progress_msg().setEnabled(true);
	  		getM_progress_msg().setText("Launching uninstall."); //$NON-NLS-1$
			ApplicationUninstaller.create_link();
			Deleter d = new Deleter();
			d.delete_application_launcher_data(this, m_prefs, m_catagories);
	  		getM_progress_msg().setText("Uninstall launched."); //$NON-NLS-1$
	  		getM_progress_bar().setEnabled(false);
	  		getM_progress_msg().setEnabled(false);
		}
	
		/**
		 * Carries one dispatcher event onto the Swing thread and hands it to local_consume.
		 */
		static class EventForwarder
			implements Runnable
		{
			Event m_e;
			UI m_ui;
			EventForwarder(UI ui,Event e) 
			{
				m_ui = ui;
				m_e = e;
			}
			public void run() 
			{
				m_ui.local_consume(m_e);
				// Drops the reference once handled, so the event is not kept alive by a queued
				// runnable.
				m_e = null;
				
			}
		}
		
		protected void run_application() 
		{
			run_selected_application();
		}

		/**
		 * The dispatcher may call this from any thread. invokeLater moves the work to the Swing
		 * event thread, where widgets may be touched, and keeps events in arrival order.
		 */
		public void consume(Event e) 
		{
			EventQueue.invokeLater(new EventForwarder(this,e));
		}

		/**
		 * filter_array callback that fills the table model; the initialiser on m_model is replaced
		 * in the constructor, which also empties the passed model so every fill starts from zero
		 * rows.
		 */
		public static class FillApplicationDescriptionModel
			implements ApplicationDescription.TitlesMatchingRequestFound 
		{
			ApplicationListModel m_model = new ApplicationListModel();
			FillApplicationDescriptionModel(ApplicationListModel model)
			{
				m_model = model;
				model.clear();
			}
			public void title_found(String title, ApplicationDescription ad) 
			{
				// Null descriptions are skipped; the title argument is not used.
				if (ad != null)
					m_model.add(ad);
			}
			ApplicationListModel get()
			{
				return m_model;
			}
		}
		
		/**
		 * Collects titles of entries that are not subcomponents; these decide category button
		 * visibility and fill the desktop link combo.
		 */
		public static class FilterdTitleList
			implements ApplicationDescription.TitlesMatchingRequestFound 
		{
			Vector<String> m_list = new Vector<String>();
			public void title_found(String title, ApplicationDescription ad) 
			{
				if (ad.isSubcomponent() == false)
					m_list.add(ad.m_title);
			}
			String [] get()
			{
				return m_list.toArray(new String[0]);
			}				
		}
		
		/**
		 * Collects every non-null description, subcomponents included, for the batch install in
		 * run_all_applications.
		 */
		public static class FilterdApplicationDescriptionList
			implements ApplicationDescription.TitlesMatchingRequestFound 
		{
			Vector<ApplicationDescription> m_list = new Vector<ApplicationDescription>();
			public void title_found(String title, ApplicationDescription ad) 
			{
				if (ad != null)
					m_list.add(ad);
			}
			Vector<ApplicationDescription> get()
			{
				return m_list;
			}
		}
		
		/**
		 * Read-only two-column model of descriptions in insertion order; both columns are text.
		 */
		static class ApplicationListModel 
			extends AbstractTableModel
		{
			private String [] columnNames = {"Name","Status"};
			Vector<ApplicationDescription> m_data = new Vector<ApplicationDescription>();
				
			public int getColumnCount() {
				return columnNames.length;
			}

			public int getRowCount() {
				return m_data.size();
			}

			public String getColumnName(int col) {
				return columnNames[col];
			}

			/**
			 * Column 0 is the title. Column 1 is status: web sites always read "No update
			 * required". Otherwise the text names either the available version or the active one,
			 * each passed through tokenize_version_string with "-" and index 0.
			 */
			public Object getValueAt(int row, int col) 
			{
				ApplicationDescription r = m_data.get(row);
				switch (col)
				{
				case 0: 
					return r.m_title;
				case 1:
					{
					if (r.isWebSite())
					{
						return "No update required"; //$NON-NLS-1$
					}
					else
					if (r.isNewVersionAvailiable())
					{
						return "New update availiable" + " - " + ApplicationDescription.tokenize_version_string(r.getVersion(),"-",0); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return "No update required" + " - " + "currently at" + " " + ApplicationDescription.tokenize_version_string(r.getActiveVersion(),"-",0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				default:
					{ 
					return "";					 //$NON-NLS-1$
					}
				}
			}
			
			@Override
			public Class getColumnClass(int c) {
			    return String.class;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
			    return false;
			}
			
			public void add(ApplicationDescription r)
			{
				// Each add fires a structure change, so the table rebuilds its columns once per
				// row added.
				m_data.add(r);
				fireTableStructureChanged();
			}
			
			void clear()
			{
				// Fires both change kinds, so a table with no rows left also resets its columns.
				m_data.clear();
				fireTableDataChanged();
				fireTableStructureChanged();
			}
			
			ApplicationDescription get(int row)
			{
				// An out-of-range row makes elementAt throw ArrayIndexOutOfBoundsException.
				return m_data.elementAt(row);
			}
			
		}

		
		/**
		 * Builds one APPLICATION_VALIDATE event per description in both categories, each carrying
		 * that entry's first URL rather than a user choice. EXIT is appended last, and the lot is
		 * sent as the payload of one APPLICATION_BATCH event. With both categories missing or
		 * empty, the batch holds only EXIT.
		 */
		void run_all_applications()
		{
			List applications = m_catagories.get("Applications"); //$NON-NLS-1$
			List additional_applications = m_catagories.get("Additional Applications"); //$NON-NLS-1$
			List<ApplicationDescription> adl = new LinkedList<ApplicationDescription>();
			if (applications != null)
			{
				FilterdApplicationDescriptionList filtered = new FilterdApplicationDescriptionList();
				ApplicationDescription.filter_array(applications,filtered);
				adl.addAll(filtered.get());
			}
			if (additional_applications != null)
			{
				FilterdApplicationDescriptionList filtered = new FilterdApplicationDescriptionList();
				ApplicationDescription.filter_array(additional_applications,filtered);
				adl.addAll(filtered.get());
			}
			int mx = adl.size();
			Vector<Event> batched_events = new Vector<Event>();
			for (int ix=0;ix<mx;ix++)
			{
				ApplicationDescription ad = adl.get(ix);
				Log.log("Installing application " + ad.m_title); //$NON-NLS-1$
				Event ev = new Event();
				ev.set_operation(EnforcerEvent.APPLICATION_VALIDATE);
				ev.data().put(EnforcerEvent.DOWNLOAD_URL,ad.get_first_url());
				ev.data().put(EnforcerEvent.PROPERTIES,m_prefs);
				ev.data().put(EnforcerEvent.URL,m_code_base);
				ev.data().put(EnforcerEvent.APPLICATION,ad);
				batched_events.add(ev);
			}
			Event ev = new Event();
			ev.set_operation(EnforcerEvent.EXIT);
			batched_events.add(ev);
			ev = new Event();
			ev.set_operation(EnforcerEvent.APPLICATION_BATCH);
			ev.data().put(EnforcerEvent.BATCHED_EVENTS,batched_events);
			EnforcerEvent.ed().dispatch(ev);
		}
		
		/**
		 * Runs on the Swing thread via EventForwarder; each block tests a different operation, and
		 * operations not listed are ignored.
		 */
		public void local_consume(Event e) 
		{
			if (e.operation() == EnforcerEvent.APPLICATION_LIST_UPDATED)
			{
				// The new map replaces the old one; the "Applications" category is shown in the
				// table first.
				m_catagories = (Map<String,List<ApplicationDescription>>) e.data().get(EnforcerEvent.APPL_CONFIG); 
				List l = m_catagories.get("Applications"); //$NON-NLS-1$
				if (l != null)
					setup_application_titles(l);
				List applications = m_catagories.get("Applications"); //$NON-NLS-1$
				List additional_applications = m_catagories.get("Additional Applications"); //$NON-NLS-1$
				// Combines both categories for the desktop link combo. Each category button is
				// shown only if its category has at least one non-subcomponent title, and is left
				// as it was when the category is missing.
				l = new LinkedList();
				if (applications != null)
				{
					FilterdTitleList title_filter = new FilterdTitleList(); 
					ApplicationDescription.filter_array(applications,title_filter);
					m_bcm_applications.setVisible(title_filter.get().length != 0);
					l.addAll(applications);
				}
				if (additional_applications != null)
				{
					FilterdTitleList title_filter = new FilterdTitleList();
					ApplicationDescription.filter_array(additional_applications,title_filter);
					m_bcm_applications_added.setVisible(title_filter.get().length != 0);
					l.addAll(additional_applications);
				}
				FilterdTitleList ftl = new FilterdTitleList();
				ApplicationDescription.filter_array(l,ftl);
				String [] titles = ftl.get();
				m_desktop_link_list.setModel(new DefaultComboBoxModel(titles));
			    // The run-all request goes back through the dispatcher. Since consume queues it
			    // with invokeLater, run_all_applications runs only after this update finishes.
			    if (ApplicationOptions.get().is_runtime_option_on("INSTLL_ALL_APPS")) //$NON-NLS-1$
			    {
			    	Event run_all_event = new Event();
			    	run_all_event.set_operation(EnforcerEvent.APPLICATION_RUN_ALL);
			    	EnforcerEvent.ed().dispatch(run_all_event);
			    }
			    // Button labels are applied here as well as in the constructor, so options set
			    // later still take effect.
			    if (ApplicationOptions.get().get_runtime_option("TOP_BUTTON_NAME") != null) //$NON-NLS-1$
			    {
			    	m_bcm_applications.setText(ApplicationOptions.get().get_runtime_option("TOP_BUTTON_NAME")); //$NON-NLS-1$
			    }
			    if (ApplicationOptions.get().get_runtime_option("BOTTOM_BUTTON_NAME") != null) //$NON-NLS-1$
			    {
			    	m_bcm_applications_added.setText(ApplicationOptions.get().get_runtime_option("BOTTOM_BUTTON_NAME")); //$NON-NLS-1$
			    }	    			    

				Log.log("New event being processed " + e.toString()); //$NON-NLS-1$
			}
			if (e.operation() == EnforcerEvent.APPLICATION_RUN_ALL)
			{
				Log.log("New event being processed " + e.toString()); //$NON-NLS-1$
				run_all_applications();
			}
			// The five-second wait runs on the Swing thread, after which System.exit ends the
			// whole JVM.
			if (e.operation() == EnforcerEvent.EXIT)
			{
				try
				{
					Thread.sleep(5000);
				}
				catch (InterruptedException ex)
				{
					Logger.getLogger(AppletLauncher.class.getName()).log(Level.SEVERE, null, ex);
				}
				Log.log("New event being processed " + e.toString()); //$NON-NLS-1$
				System.exit(0);
			}
			// Shows the version string; createGUI dispatches one such event at startup.
			if (e.operation() == EnforcerEvent.VERSION)
			{
				String ver = (String) e.data().get(EnforcerEvent.VERSION_STR);
				getM_status_text().setText(ver);
				Log.log("New event being processed " + e.toString()); //$NON-NLS-1$
			}
			if (e.operation() == EnforcerEvent.LOG)
			{
				String notes = (String) e.data().get(EnforcerEvent.NOTES);
				Log.log("Log: " + notes); //$NON-NLS-1$
			}
			// Any progress report switches the bar to indeterminate and shows the message.
			if (e.operation() == EnforcerEvent.APPLICATION_PROGRESS)
			{
				String msg = (String) e.data().get(EnforcerEvent.PROGRESS_MSG);
				Integer where = (Integer) e.data().get(EnforcerEvent.PROGRESS_STATE);
				getM_progress_bar().setEnabled(true);
				getM_progress_msg().setEnabled(true);
				getM_progress_msg().setText(msg);
				getM_progress_bar().setIndeterminate(true);
			}
			// Resets the bar to zero but leaves its indeterminate mode as it was.
			if (e.operation() == EnforcerEvent.APPLICATION_PROGRESS_STARTED)
			{
				String msg = (String) e.data().get(EnforcerEvent.PROGRESS_MSG);
				getM_progress_msg().setText(msg);
				getM_progress_msg().setEnabled(true);
				getM_progress_bar().setValue(0);				
				getM_progress_bar().setEnabled(true);					
			}
			if (e.operation() == EnforcerEvent.APPLICATION_PROGRESS_TURN_OFF)
			{
				getM_progress_bar().setIndeterminate(false);				
				getM_progress_bar().setValue(0);				
				getM_progress_msg().setText(""); //$NON-NLS-1$
				getM_progress_msg().setEnabled(false);
				getM_progress_bar().setEnabled(false);					
			}
			// Fills the bar and shows the final message, then dispatches TURN_OFF with an offset
			// time of 4 to clear the widgets afterwards. reset_application_titles redraws the
			// table so its status column reloads active versions.
			if (e.operation() == EnforcerEvent.APPLICATION_PROGRESS_FINISHED)
			{
				String msg = (String) e.data().get(EnforcerEvent.PROGRESS_MSG);
				getM_progress_msg().setText(msg);
				getM_progress_bar().setValue(100);				
				Event reset_event = new Event();
				reset_event.set_operation(EnforcerEvent.APPLICATION_PROGRESS_TURN_OFF);
				reset_event.set_offset_time(4);
				EnforcerEvent.ed().dispatch(reset_event);
				reset_application_titles();
			}
		}
		
		/**
		 * Saves the checkbox as the string "true" or "false"; the constructor reads the same key
		 * back, defaulting to "true".
		 */
		@Override
		protected void m_always_validate_applicationMouseClicked(MouseEvent evt) 
		{
			m_prefs.put("auto.validate_application",Boolean.toString(m_always_validate_application.isSelected())); //$NON-NLS-1$
		}
		
		/**
		 * Migrates the old start menu folder and starts logging. It then stores its inputs, sets
		 * up the table and its listeners, registers with the dispatcher, and sizes the container.
		 * After that it applies runtime options, wires the buttons and copies the default icon if
		 * missing. The panel adds itself to the container last.
		 */
		public UI(ApplicationOptions prefs,Container container,URL codeBase)
		{
			{
			// Handle converting the old bcm jalnovel start folder to the new one.
			String historical_startmenu = ApplicationOptions.get().get_bcm_jalnovel_menu_folder();
			// Each entry is moved by name into the new folder, created first if needed, and the
			// old folder is then deleted. File.delete only removes a directory that is empty.
			String new_start_menu = ApplicationOptions.get().get_bcm_start_menu_folder();
			File f = new File(historical_startmenu);
			if (f.exists())
			{
				new File(new_start_menu).mkdirs();
				File [] lst = f.listFiles();
				for (int ix=0;ix<lst.length;ix++)
				{
					String file = lst[ix].getName();
					f = new File(new_start_menu + File.separator + file);
					lst[ix].renameTo(f);
				}
				f = new File(historical_startmenu);
				f.delete();
			}
			// The log file is set before the first message, so startup lines go to it.
			Log.set_log_file(ApplicationOptions.get().log_file_name());
			Log.log("Starting Application Launcher Applet."); //$NON-NLS-1$
			}
			
			m_code_base = codeBase;
			m_prefs = prefs;
			m_application_handler = new Applications();
			m_application_handler.init();
			m_container = container;
			String always_validate_application = m_prefs.get("auto.validate_application","true"); //$NON-NLS-1$ //$NON-NLS-2$
			try
			{
				m_always_validate_application.setSelected(Boolean.parseBoolean(always_validate_application));
			}
			catch (Exception e)
			{
				m_always_validate_application.setSelected(true);
				m_prefs.put("auto.validate_application","true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			m_application_table_model = new ApplicationListModel();
			m_application_table.setModel(m_application_table_model);
			// Each selection change refills the download list for the chosen row; errors from this
			// are deliberately dropped.
			m_application_table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() 
					{
						public void valueChanged(ListSelectionEvent e) 
						{
							try
							{
							int row = m_application_table.getSelectedRow();
							if (row == -1)
								return;
							ApplicationDescription ad = m_application_table_model.get(row);
							if (ad == null)
								return;
							update_download_list_from_applicaiton_config(ad);
							}
							catch (Exception ex)
							{
								// selection errors are ignored
							}
						}
			});
			// A double click anywhere on the table runs the selected application.
			m_application_table.addMouseListener(new MouseListener() 
			{
				public void mouseClicked(MouseEvent e) 
				{
					if (e.getClickCount() == 2)
						run_selected_application();						
				}
				public void mousePressed(MouseEvent e) { }
				public void mouseReleased(MouseEvent e) { }
				public void mouseEntered(MouseEvent e) { }
				public void mouseExited(MouseEvent e) { }
			});
			
			EnforcerEvent.ed().add_event_listener(this);
			// The container fills its parent's bounds when it has one, else 400 by 300.
			container.setBounds(0,0,400,300);
			if (container.getParent() != null)
			{
				container.setBounds(container.getParent().getBounds());
			}
			else
			{
				container.setBounds(0,0,400,300);
			}
			// WEB_INSTALLER_ONLY hides both upload buttons and the download location list.
			m_upload_web_button.setVisible(! ApplicationOptions.get().is_runtime_option_on("WEB_INSTALLER_ONLY")); //$NON-NLS-1$
			m_upload_custom_config.setVisible(! ApplicationOptions.get().is_runtime_option_on("WEB_INSTALLER_ONLY"));			 //$NON-NLS-1$
			change_download_list_visibility(! ApplicationOptions.get().is_runtime_option_on("WEB_INSTALLER_ONLY")); //$NON-NLS-1$
			// Opens the selected description's NOTE_URL; with nothing selected the click does
			// nothing.
			m_release_notes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
					{
					ApplicationDescription ale = get_selected_application();
					if (ale == null)
					{
						return;
					}
					
					String note_url = ale.string("NOTE_URL"); //$NON-NLS-1$
					WebBrowserLaunch.openURL(note_url);
				}
			});
			
			// The two category buttons switch the table between the lists; each is ignored until
			// that category has arrived.
			m_bcm_applications_added.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
					{
					List applications = m_catagories.get("Additional Applications"); //$NON-NLS-1$
					if (applications != null)
						setup_application_titles(applications);
					}
			});
			
			m_bcm_applications.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
				List applications = m_catagories.get("Applications"); //$NON-NLS-1$
				if (applications != null)
					setup_application_titles(applications);
				}
			});
			// Publishes this panel in the shared options under FRAME_CONTAINER.
			ApplicationOptions.get().put_object("FRAME_CONTAINER",this); //$NON-NLS-1$
			// Copies the bundled icon to the default icon path only when no file is there yet,
			// 10240 bytes at a time. Failures are printed and startup goes on.
			if (new File(ApplicationOptions.get().default_icon()).exists() == false)
			{
				try
				{
					InputStream is = this.getClass().getResourceAsStream("/com/jalnovel/bcm/application/ApplicationLauncher/product.ico"); //$NON-NLS-1$
					byte [] b = new byte[10240];
					int cnt;
					OutputStream os = new FileOutputStream(new File(ApplicationOptions.get().default_icon()));
					while ((cnt = is.read(b)) != -1)
						os.write(b,0,cnt);
					is.close();
					os.close();
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			m_clear_app_cache.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					clear_app_cache();
				}
			});
			m_upload_web_button.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
					{
					upload_web_button();
				}
			});
			m_upload_custom_config.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
					{
					upload_custom_config();
				}
			});
			m_desktop_link_create_button.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
					{
					desktop_link_create();
				}
			});
			m_log_view.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
				log_view();
				}
			});
			m_run_button.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					run_application();
				}
			});
			m_release_notes.setVisible(false);
			m_application_table.setShowGrid(false);
			clear_application_selection();
			 // INSTLL_ALL_APPS hides the category buttons and disables the table and the second
			 // tab, leaving no way to pick applications by hand.
			 if (ApplicationOptions.get().is_runtime_option_on("INSTLL_ALL_APPS")) //$NON-NLS-1$
			 {
				 m_button_groups.setVisible(false);
				 m_application_table.setEnabled(false);
				 m_tabbed_panel.setEnabledAt(1, false);
			 }
			container.add(this);
		    if (ApplicationOptions.get().get_runtime_option("TOP_BUTTON_NAME") != null) //$NON-NLS-1$
		    {
		    	m_bcm_applications.setText(ApplicationOptions.get().get_runtime_option("TOP_BUTTON_NAME")); //$NON-NLS-1$
		    }
		    if (ApplicationOptions.get().get_runtime_option("BOTTOM_BUTTON_NAME") != null) //$NON-NLS-1$
		    {
		    	m_bcm_applications_added.setText(ApplicationOptions.get().get_runtime_option("BOTTOM_BUTTON_NAME"));	    			    //$NON-NLS-1$
		    }
		}
	}
	
	/**
	 * Host-facing entry point: createGUI builds the panel and sends the startup events, and
	 * destroy sends the shutdown event.
	 */
	static public class EnforcerGUI
	{
		ApplicationOptions m_prefs;
		JLabel m_button = new JLabel(""); //$NON-NLS-1$
		JList m_app_selection;
		UI m_ui;
		Container m_container;
		ApplicationProperties m_app_properties;
		/**
		 * Counts createGUI calls on this instance; the count is only written to the log.
		 */
		int m_start_count = 0;
		URL m_code_base;
		
		public void stop() 
		{
			Log.log("Launcher stopped"); //$NON-NLS-1$
		}
		
		/**
		 * Runtime parameters go into the shared preferences before the UI is built, so options the
		 * UI constructor reads, such as INSTLL_ALL_APPS, already see them.
		 */
		public void createGUI(Map<String,String> runetime_params,URL code_base,Container container) 
		{
			ApplicationOptions.get().get_runtime_preferences().putAll(runetime_params);
			createGUI(code_base,container);
		}
		
		/**
		 * Walks up from the container and passes each Applet ancestor to AppletUtils, innermost
		 * first. The top container, the one with no parent, is not tested.
		 */
		void check_for_parent_applet()
		{
			Container c = m_container;
			while (c.getParent() != null)
			{
				if (c instanceof Applet)
				{
					AppletUtils.get().set_applet((Applet) c);
				}
				c = c.getParent();
			}	
		}
		
		/**
		 * Order matters: the UI must exist before VERSION is dispatched so its status text
		 * receives it. INIT carries the code base, this object, the auth properties and prefs, and
		 * any exception from its dispatch is discarded. The container is shown last.
		 */
		public void createGUI(URL code_base,Container container) 
		{
			m_container = container;
			m_code_base = code_base;
			check_for_parent_applet();
			// Authenticator.setDefault is JVM-wide, so every HTTP authentication prompt from here
			// on goes through UserCredentialManagement.
			Authenticator.setDefault(new UserCredentialManagement(container));
			EnforcerEvent.ed().add_event_listener(UserLoader.get());
			m_app_properties = new ApplicationProperties();
			m_prefs = ApplicationOptions.get();					
			m_ui = new UI(m_prefs,m_container,m_code_base);
			Log.log("Application initialized version " + Version.version()); //$NON-NLS-1$
			Event e = new Event();
			e.set_operation(EnforcerEvent.VERSION);
			e.data().put(EnforcerEvent.VERSION_STR,"Application Launcher " + Version.visible_version());		 //$NON-NLS-1$
			EnforcerEvent.ed().dispatch(e);			
			Log.log("Application Started " + m_start_count + " at " + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
			m_start_count++;
			String url_ref = m_code_base.toString();
			if (url_ref == null)
			{
				url_ref = "missing url ref"; //$NON-NLS-1$
			}
			m_prefs.put("BCM_URL_REF",url_ref); //$NON-NLS-1$
			Log.log("Application launched from URL " + m_code_base.toString());					 //$NON-NLS-1$
			// Writes every system property to the log, one name=value line each.
			Properties properties = System.getProperties();
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements())
			{
				String elem = (String) keys.nextElement();
				String val = System.getProperty(elem);
				Log.log(elem.toString() + "=" + val); //$NON-NLS-1$
			}
			Log.log("user.home=" + System.getProperty("user.home")); //$NON-NLS-1$ //$NON-NLS-2$
			try
			{
				Event init_event = new Event();
				init_event.set_operation(EnforcerEvent.INIT);
				init_event.data().put(EnforcerEvent.URL,m_code_base);
				init_event.data().put(EnforcerEvent.APPLET,this);
				init_event.data().put(EnforcerEvent.AUTH_PROPERTIES,m_app_properties);
				init_event.data().put(EnforcerEvent.PROPERTIES,m_prefs);
				EnforcerEvent.ed().dispatch(init_event);
			}
			catch (Exception e2)
			{
				
			}
			m_container.setVisible(true);
		}
		/**
		 * Dispatches APPLICATION_SHUTDOWN, then waits 500 ms before returning; any error during
		 * the wait is logged.
		 */
		public void destroy() 
		{
			Log.log("Launcher destroyed"); //$NON-NLS-1$
			Event ev = new Event();
			ev.set_operation(Event.APPLICATION_SHUTDOWN);
			EnforcerEvent.ed().dispatch(ev);
			try
			{
				Thread.sleep(500);
			}
			catch (Throwable t)
			{
				Log.log(t);
			}
		}
	}

}
