/*
 * Creates and removes shortcut links for installed applications on the user's desktop and in a
 * program folder under the start menu, using link-building helpers inherited from LinkCreater. The
 * install methods either look up an application description or take a raw target and icon, then
 * write one link per location. delete removes the same-named link from each location and drops the
 * start-menu folder once nothing is left in it. A start-menu path of length zero means no start
 * menu was found, and the methods that look it up then skip that location.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.LinkCreater;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class ApplicationLinks extends LinkCreater{

	public static void install(Map<String, List<ApplicationDescription>> cats, ApplicationOptions ao, String name) {
		
		// Only the "Applications" category is searched; a missing entry is logged and nothing is
		// created.
		ApplicationDescription ale = ApplicationDescription.find_by_name(cats, "Applications", name );
		if( ale == null ) {
			Log.log("no config entry for the selected application - " + name );
			return;
		}
		
		install( ao, ale, name );
			
	}

	
	public static void delete( ApplicationOptions ao, String name, String destination_folder ) {
			
		File f = new File( destination_folder + File.separator + append_link_ext( name ));
		if( f.exists() )
			f.delete();
		
		String start_folder = ApplicationOptions.get().get_bcm_start_menu_folder();
		if( start_folder.length() == 0 )
			return;
		
		f = new File(start_folder + File.separator + append_link_ext( name ));
		if( f.exists() ) {
			f.delete();
			// Once the link is gone, the whole program folder is removed if no file remains
			// anywhere beneath it; a failed removal is ignored.
			if( FileUtils.listFiles(new File(start_folder),null,true).isEmpty() ) {
				try {
					FileUtils.deleteDirectory(new File(start_folder));	
				}catch( IOException ex ) {}
			}
		}

	}

	public static void delete(String name ) {
		
		if( ApplicationOptions.get().get_user_desktop().length() > 0 )
			delete( ApplicationOptions.get(), name, ApplicationOptions.get().get_user_desktop());
		
		if( ApplicationOptions.get().get_bcm_start_menu_folder().length() > 0 )
			delete( ApplicationOptions.get(), name, ApplicationOptions.get().get_bcm_start_menu_folder());
	}

	public static void install(String name, String target, String icon_file) {
		
		
		// Unlike the description-based install, existing links are left alone here, so a second
		// call with the same name creates nothing new.
		if( !(new File( ApplicationOptions.get().get_user_desktop() + File.separator + append_link_ext( name ))).exists() )
			create_app_link( name, ApplicationOptions.get().get_user_desktop(), target, icon_file, ApplicationOptions.get());
		
		String start_menu = ApplicationOptions.get().get_bcm_start_menu_folder();
		if( start_menu.length() == 0 ) {
			Log.log("Can't find start menu.. no link created");
			return;
		}
		File f = new File(start_menu);
		// The start-menu folder is created on demand; if it neither exists nor can be made, only
		// the desktop link is written.
		if( f.exists() || f.mkdirs() ) {
			if( !(new File( start_menu + File.separator + append_link_ext( name ))).exists() )
				create_app_link( name, start_menu, target, icon_file, ApplicationOptions.get());
		}
		
	}
	
	/*
	 * create desktop shortcut, start menu item
	 */
	public static void install(ApplicationOptions ao, ApplicationDescription ale, String name) {
		
		create( ao, ale, name, ao.get_user_desktop() ); 
		
		String start_menu = ao.get_bcm_start_menu_folder();
		if( start_menu.length() == 0 ) {
			Log.log("Can't find start menu.. no link created");
			return;
		}
		
		File f = new File(start_menu);
		if( f.exists() || f.mkdirs() ) {
			create( ao, ale, name, start_menu );
		}
	}

	public static void create( ApplicationOptions ao, ApplicationDescription ale, String name, String destination_folder ) {
		
		String icon = ale.get_icon();
		if( ale.isWebSite() ) {
			// A web site links to its first URL; with an empty URL list no link is made.
			Vector v = ale.getURLs();
			if( v.size() == 0 )
				return;
			String url = v.elementAt(0).toString();
			create_web_link( name, destination_folder, url, icon );
		}
		else {
			String target = ale.executable();
			create_app_link( name, destination_folder, target, icon, ApplicationOptions.get());
		}
	}
}
