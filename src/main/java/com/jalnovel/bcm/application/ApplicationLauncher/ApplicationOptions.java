/*
 * Holds launcher settings as a lazily created singleton on top of the shared Options base,
 * supplying the preferences node, home key and profile prefix that the base class asks for through
 * its overridden hooks. It also derives file-system locations: start-menu program folders, a
 * default install folder taken from the environment, and the log, main jar and uninstaller jar
 * paths inside the cache folder. Runtime options are a string map from the base class, read and
 * written by key.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.Options;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApplicationOptions extends Options {
		
	public static final String NODE_NAME = "com/Jalnovel/bcm/launcher";
	
	public static final String JAVA_HOME="JAVA_LOCATION";
	public static final String EM_HOME="EM_LOCATION";
	public static final String BCM_HOME="BCM_HOME";
	public static final String BCM_URL_REF = "BCM_URL_REF";
	public static final String PROFILE_PREFIX = ".bcm";
	public static final String AUTO_INSTALL_ENABLED = "auto.install.enabled";
	public static final String LAST_WEB_UPLOAD_PATH = "last.web.upload.path";
	public static final String LAST_CUSTOM_CONFIG_UPLOAD_PATH = "last.custom.config.upload.path";
	public static final String AUTO_VALIDATE_APPLICATION = "auto.validate_application";
	
	public final static String PASSWORD="application.password";
	public final static String USERID="application.userid";
	public final static String FRAME_CONTAINER = "FRAME_CONTAINER";
	public final static String UPGRADE = "UPGRADE";
	public final static String WEB_INSTALLER_ONLY = "WEB_INSTALLER_ONLY";
	public final static String INSTLL_ALL_APPS = "INSTLL_ALL_APPS";
	public final static String TOP_BUTTON_NAME = "TOP_BUTTON_NAME";
	public final static String BOTTOM_BUTTON_NAME = "BOTTOM_BUTTON_NAME";
	
	static ApplicationOptions m_ao = null;
	
	/**
	 * Synchronized so concurrent first calls build a single instance; every later call returns
	 * that same object.
	 */
	public static synchronized ApplicationOptions get() {
		if( m_ao == null ) {
			m_ao = create();
		}
		return m_ao;
	}
	
	public String get_bcm_jalnovel_menu_folder() {
	   	String menu = get_start_menu();
		// A null start menu yields an empty string, which callers treat as having no start menu.
		if( menu == null )
			return "";
		return menu + File.separator + "Programs" + File.separator + "Jalnovel" + File.separator + "Business Element Manager";	
	}

	public String get_bcm_start_menu_folder() {
	   	String menu = get_start_menu();
		if( menu == null )
			return "";
		return menu + File.separator + "Programs" + File.separator + "Avaya" + File.separator + "Business Communication Manager";	
	}
	
	
	@Override
	protected String get_node_name() {
		return NODE_NAME;
	}
	
	@Override
	protected String get_home() {
		return BCM_HOME;
	}
	@Override
	protected String get_profile_prefix() {
		return PROFILE_PREFIX;
	}
	
	public boolean is_runtime_option_on( String option ) {	
		// Only the text "true", in any letter case, counts as on; "yes", "1", a missing key or a
		// null value all give false.
		if( get_runtime_preferences().containsKey(option) == false )
			return false;
		
		String s = get_runtime_preferences().get(option);
		if( s != null ) {
			try {
				return Boolean.parseBoolean( s );
			}catch( Exception e ) {			}
		}
			
		return false;
	}

	public String  get_runtime_option( String option ) {	
		if( get_runtime_preferences().containsKey(option) == false )
			return null;
		return get_runtime_preferences().get(option);
		
	}
	public void  set_runtime_option( String option, String value ) {	
		get_runtime_preferences().put(option,value);
	}
	
	protected static ApplicationOptions create() {
		return new ApplicationOptions();
	}
	
	public static String get_previous_em_install_folder() {
		
		// The ProgramFiles environment variable is looked up ignoring letter case; for example a
		// value of C:\Program Files gives C:\Program Files followed by the fixed vendor
		// subfolders. Without that variable the root falls back to a separator plus "Program
		// Files", which resolves against the current drive.
		String root = File.separator + "Program Files";
		ProcessBuilder pb = new ProcessBuilder();
		Map<String, String> env = pb.environment();
        Set<String> keys = env.keySet();
        Iterator<String> it=keys.iterator();
        while( it.hasNext() ) {
        	String key = it.next();
        	if( key.equalsIgnoreCase("ProgramFiles") ) {
        		root = env.get(key);
        		break;
        	}
        }
		
		return root + File.separator + "Jalnovel" + File.separator + "Business Element Manager" + File.separator + "BusinessElementManager";
	}
	
	public String log_file_name() {
		return cache() + File.separator + "launcher.log";
	}

	public String main_jar() {
		return cache() + File.separator + "Enforcer.jar";
	}
	public String uninstall_jar() {
		return cache() + File.separator + "Uninstall.jar";
	}
}
