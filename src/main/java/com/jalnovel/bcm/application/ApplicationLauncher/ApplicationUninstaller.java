/*
 * Provides a window that lists the entries of the launcher cache other than config and temp, and
 * deletes the ones the user selects together with each one's recorded cache file and its desktop
 * and start-menu links. On start it clears stray files from the cache top level, then builds a
 * table model of DeletableApplication rows whose name, version and date come from marker files
 * inside each folder. Closing the window can also remove the temp and config folders and, when no
 * application remains, the whole cache and the start-menu folder; both close paths end the
 * process. create_link prepares the batch wrapper and start-menu entry that launch this class.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.io.Directory;
import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.io.FileUtils;

public class ApplicationUninstaller extends ApplicationUninstallFrame {
		
	JFrame m_frame = null;
	DeleteAppDataModel m_data_model;

	public static final String BATCH_PATH_WRAPPER="uninstall.bat";

	public static String uninstaller_batch() {
		return ApplicationOptions.get().cache_relative_path( BATCH_PATH_WRAPPER );
	}
	
	/**
	 * The batch file is written only if it is missing, so it is not rebuilt on later calls. It
	 * puts the running JRE first on PATH and then starts the uninstaller with javaw. An I/O
	 * failure is logged and no link is created.
	 */
	public static void create_link() {

	    String target = ApplicationOptions.get().cache_relative_path( BATCH_PATH_WRAPPER );  // always in the cache area
	    File f = new File( target );
	    if( f.exists() == false ) {
			FileWriter fw = null;
			try {
				// the uninstaller runs from a copy of the jar these classes come from
				File jar = new File( ApplicationOptions.get().uninstall_jar() );
				FileUtils.copyURLToFile( ApplicationUninstaller.class.getProtectionDomain().getCodeSource().getLocation(), jar );
				fw = new FileWriter(f);
				String java_home = System.getProperty("java.home");
				fw.write("set JAVA_HOME=" + java_home + "\n");
				fw.write("set PATH=" + java_home + File.separator +"bin" + File.pathSeparator + "%PATH%\n");
				fw.write("set CLASSPATH=.\n" );
				// The jar is named without a folder and the class path is the current directory,
				// so the command finds the jar only when run from the cache folder holding both
				// files.
				fw.write("start javaw -cp " + jar.getName() + " " +  ApplicationUninstaller.class.getName() + " \n" );
				fw.close();
			}catch( IOException ex ) {
				Log.log( ex );
				return;
			}
			finally {
				try {
					if( fw != null )
						fw.close();
				}catch( IOException ex ) {}
			}
	    }
	    
	    // The link points at the batch file by its cache path under the fixed name "Uninstall", is
	    // made only when a start menu was found, and is created even when the batch file already
	    // existed.
	    if( ApplicationOptions.get().get_bcm_start_menu_folder().length() > 0 )
	    	ApplicationLinks.create_app_link( "Uninstall", ApplicationOptions.get().get_bcm_start_menu_folder(), ApplicationOptions.get().cache_relative_path( "uninstall.bat" ), ApplicationOptions.get().default_icon(), ApplicationOptions.get() );
	}
	
	public static class DeletableApplication {
		public String m_name = "";
		public String m_version = "";
		public String m_cache_file = "";
		public Date m_date = new Date();
		ApplicationDescription m_ad;
		File m_file;
				
		/**
		 * Each field falls back on its own: an unreadable name file leaves the folder name, an
		 * unreadable version file an empty version, and an unreadable cache-file entry an empty
		 * path. If setting the path itself fails, only the name is set and the date stays at
		 * construction time.
		 */
		DeletableApplication( String name, String path ) {
			
			m_file = new File(path);
			m_ad = new ApplicationDescription();
			
			try {
				m_ad.put_full_path( path );
				m_date = new Date( m_file.lastModified());
					
				try {				
					m_name = FileMgr.copy_to_string( m_ad.application_name_file(), new IoProgress.NullProgress() ).trim();
					m_ad.m_title = m_name;
				}catch( Exception e ) {
					m_name =  name;
					m_ad.m_title = name;
				}
	
				try {				
					m_version = FileMgr.copy_to_string( m_ad.application_version_file(), new IoProgress.NullProgress() ).trim();
					m_version = ApplicationDescription.tokenize_version_string(m_version, "-", 0 );
				}catch( Exception e ) {
					m_version = "";
				}
				
				try {				
					m_cache_file = FileMgr.copy_to_string( m_ad.application_cache_file(), new IoProgress.NullProgress() ).trim();
				}catch( Exception e ) {
					m_cache_file = "";
				}
				
				// A folder name ending in ".old" marks a previous instance, so a version "1.2"
				// becomes "previous instance - version: 1.2"; otherwise an empty version reads
				// "unavailable".
				if( name.endsWith(".old") ) {
					if( m_version.length() == 0 )
						m_version = "previous instance - version: unknown";
					else
						m_version = "previous instance - version: " + m_version;
				}
				else if( m_version.length() == 0 )
					m_version = "unavailable";
			}catch( Exception ex ) {
				m_name =  name;
			}	
		}
		
		void delete() {
			delete_folder( m_file );
			File cache_file = new File(m_cache_file);
			if( cache_file.exists()  )
				cache_file.delete();
			
			// Links are removed by the display name read from the name file, so they are found
			// only if they were created under that same name.
			ApplicationLinks.delete( m_name );
		}
	}
	
	static class DeleteAppDataModel extends AbstractTableModel   {
		
		private String[] columnNames = {
				 "Installation Date", "Name", "Version" };
			
		Vector<DeletableApplication> m_data = new Vector<DeletableApplication>();
		
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return m_data.size();
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			DeletableApplication app = m_data.get(row);
			switch (col) {
			case 0:
				return app.m_date;
			case 1:
				return app.m_name;
			case 2:
				return app.m_version;
			}
			return "";
		}

		/**
		 * Reporting Date for column 0 lets the table render that column as dates rather than as
		 * text.
		 */
		public Class getColumnClass(int col) {

			if( col == 0 )
				return Date.class;
			else
				return String.class;
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void add( DeletableApplication app ) {
			m_data.add(app);
			// A structure change is fired on each add, so the table rebuilds its columns as well
			// as its rows.
			fireTableStructureChanged();
		}
		
		void clear() {
			m_data.clear();
			fireTableStructureChanged();
		}

		DeletableApplication get(int row) {
			return m_data.elementAt(row);
		}
		
		void note_updated() {
			fireTableStructureChanged();
		}
	}
	
	/**
	 * A failed removal shows a dialog unless silent is set; a missing folder is skipped without
	 * notice.
	 */
	static void delete_folder( File f, boolean silent ) {
		if( f.exists() ) {
			try {				
				FileUtils.deleteDirectory( f );
			}catch( Exception e ) {				
				if( !silent )
					JOptionPane.showMessageDialog( null, "Failed to remove the " + f + " folder." );
			}
		}
	}
	
	static void delete_folder( File f ) {
		delete_folder( f, false );
	}
	
	void pre_folder_cleanup() {
		
		Vector<File> v = Directory.listFiles( new File( ApplicationOptions.get().cache() ));
		int mx = v.size();
		for( int ix=0; ix<mx; ix++ ) {
			File f = v.elementAt(ix);
			// Jar, batch and icon files are kept because the uninstaller itself runs from the
			// copied jar through the batch wrapper; each other entry is deleted and failures are
			// ignored.
			if( f.getPath().endsWith(".jar") || f.getPath().endsWith(".bat") || f.getPath().endsWith(".ico") )
				continue;
			
			try {
				v.elementAt(ix).delete();
			}catch( Exception e ) {}
		}	
	}
	
	void refresh_file_list() {
		
		// A fresh model replaces the old one, so earlier rows and any selection are discarded.
		m_data_model  = new DeleteAppDataModel();
		
		Vector<File> v = Directory.list( new File( ApplicationOptions.get().cache() ));
		int mx = v.size();
		for( int ix=0; ix<mx; ix++ ) {
			File f = v.elementAt(ix);
			
			String name = f.getName();
			if( name.equals("config") || name.equals("temp") )
				continue;
			
			DeletableApplication da = new DeletableApplication(f.getName(),f.getPath());		
			m_data_model.add( da );	
		}
		
		
		m_table.setModel( m_data_model  );
	}
	
   public ApplicationUninstaller() {
		
		m_frame = this;	
 
		m_data_model  = new DeleteAppDataModel();		
		m_table.setModel( m_data_model  );
		
		pre_folder_cleanup();
		
		refresh_file_list();
		
		setIconImage( new ImageIcon(getClass().getResource("/com/jalnovel/bcm/application/ApplicationLauncher/AiconB.PNG")).getImage());
		
		m_frame.setLocationRelativeTo(null);
		
		m_uninstall.addActionListener( new ActionListener()  {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					int mx = m_table.getRowCount();
					long total_length = 0;
					int deleted_app = 0;
					for( int ix=0; ix<mx; ix++ ) {
						
						// The view row is mapped to the model row before fetching, so the right
						// application is deleted even if the view is sorted or filtered, while
						// selection is still checked on the view index.
						int row = m_table.convertRowIndexToModel(ix);
						if( m_table.isRowSelected(ix) ) {
							DeletableApplication da = m_data_model.get(row);
							da.delete();
							++deleted_app;
						}
					}
					
					// With two or more deleted, the text reads "The applications have been
					// deleted."
					if(  deleted_app > 0 )
						JOptionPane.showMessageDialog( null, "The application" + (deleted_app>1?"s have":" has") + " been deleted." );
					refresh_file_list();
				}
			});
		
			m_cancel_button.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
						System.exit(0);
					}
				});
		
				addWindowListener( new WindowAdapter() {
					@Override
		        	public void windowClosing( WindowEvent e){

						// The list is rebuilt first so the empty-cache test reflects deletions
						// made in this session; the cache and start-menu folders go only when no
						// rows remain.
						refresh_file_list();
						if( m_remove_temp_files.isSelected() ) {							
							if( m_data_model.m_data.size() == 0 ) {
								delete_folder( new File(  ApplicationOptions.get().cache() ), true );
								if( ApplicationOptions.get().get_bcm_start_menu_folder().length() > 0 )
									delete_folder( new File(  ApplicationOptions.get().get_bcm_start_menu_folder() ) );	
							}
							
							delete_folder( new File(  ApplicationOptions.get().get_temp_folder() ), true );
							delete_folder( new File(  ApplicationOptions.get().config_folder() ), true );
						}
						dispose();
						System.exit(0);
		        	}
				});
		
		m_table.setShowGrid(false);
		
	   	// The frame is shown on the event thread while the constructor waits; a failure is printed
	   	// and logged.
	   	try { 
	   		SwingUtilities.invokeAndWait( new Runnable() {
	   			public void run() {
	   				m_frame.setVisible( true );  	
	   			}});
	   	}catch(Exception e ) {
	   		System.err.println("createGUI didn't successfully complete");
	   		e.printStackTrace();
	   		Log.log( e );
	   	}
    }

	public static void main(String[] args) {
		
		try {
			// The system look and feel is set before any window is built; if that fails, the
			// default stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch( Exception e ) {
			Log.log(e);
		}
		
		new ApplicationUninstaller();
	}
}
