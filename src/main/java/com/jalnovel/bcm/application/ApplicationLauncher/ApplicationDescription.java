/*
 * Holds one launcher entry as a map of named fields, with typed getters that log and return null
 * on a type mismatch, plus static helpers over lists and category maps of entries.
 * generate_titles_array gives the titles the current user may see, and find_by_name looks an entry
 * up by title, by default trying the "BCM Applications" category first. The version and name files
 * sit directly in the folder stored under PATH.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.User;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class ApplicationDescription {

	/**
	 * Returns titles in list order, skipping entries whose VISIBLE field is not the String "true"
	 * in any case. An entry with a user list or a privilege list passes if the current user's name
	 * matches one listed user ignoring case, or if the user's privilege map has a non-null value
	 * for one listed privilege; with neither list, every visible entry passes.
	 */
	public static String[] generate_titles_array(List<ApplicationDescription> list)
	{
		List<String> titles = new LinkedList<String>();
		ListIterator i = list.listIterator();
		while(i.hasNext()) {
			ApplicationDescription ad = (ApplicationDescription)i.next();
			if(ad.boolField(ApplicationDescription.VISIBLE) == false)
				continue;
			
			Vector<String> valid_users = (Vector<String>)ad.m_content.get(ApplicationDescription.TYPE_VALID_USERS);
			Vector<String> valid_privs = (Vector<String>)ad.m_content.get(ApplicationDescription.TYPE_VALID_PRIVS);
			if(valid_users != null || valid_privs != null) {
				boolean valid = false;
				
				if(valid_users != null) {
					int n = valid_users.size();
					for(int j=0;j<n;j++) {
						String uid = valid_users.elementAt(j);
						if(uid.equalsIgnoreCase(User.get_user().get_username()) == true) {
							valid = true;
						}//if
					}//for
				}//if
				
				if(valid_privs != null) {
					int n = valid_privs.size();
					for(int j=0;j<n;j++) {
						String priv = valid_privs.elementAt(j);
						valid |= (User.get_user().get_privileges().get(priv) != null);
					}//for
				}//if
				
				if(valid == false)
					continue;
			}//if
			
			titles.add(ad.m_title);
		}//while
		
		return titles.toArray(new String[0]);
	}//generate_titles_array

	/**
	 * Exact, case-sensitive title match; the first match is returned, else null.
	 */
	public static ApplicationDescription find_by_name(List<ApplicationDescription> list, String title)
	{
		ListIterator i = list.listIterator();
		while(i.hasNext()) {
			ApplicationDescription ad = (ApplicationDescription)i.next();
			if(ad.m_title.equals(title))
				return ad;
		}//while
		
		return null;
	}//find_by_name
	
	public static ApplicationDescription find_by_name(Map<String, List<ApplicationDescription>> map, String title)
	{
		return find_by_name(map, title, true);
	}
	
	/**
	 * With search_group_bem_first set, a match in the "BCM Applications" category wins over
	 * same-titled entries elsewhere. After that, every category, that one included, is scanned in
	 * the map's key order.
	 */
	public static ApplicationDescription find_by_name(Map<String, List<ApplicationDescription>> map, String title, boolean search_group_bem_first)
	{
		if (search_group_bem_first) {
			List<ApplicationDescription> group = map.get("BCM Applications");
			if (group != null) {
				ApplicationDescription ad = find_by_name(group, title);
				if (ad != null)
					return ad;
			}// if
		}
		String[] keys = map.keySet().toArray(new String[0]);
		for(String k : keys) {
			ApplicationDescription ad = find_by_name(map.get(k), title);
			if(ad != null)
				return ad;
		}//for
		
		return null;
	}//find_by_name
	
	/**
	 * Returns null when the field is missing or holds another type; the cast failure is logged,
	 * not thrown.
	 */
	public Integer intField(String id)
	{
		Integer ret = null;
		try {
			ret = (Integer)m_content.get(id);
		} catch(Exception e) {
			Log.log(e);
		}//catch
		
		return ret;
	}//intField

	public String strField(String id)
	{
		String ret = null;
		try {
			ret = (String)m_content.get(id);
		} catch(Exception e) {
			Log.log(e);
		}//catch
		
		return ret;
	}//strField
	
	//same as strField but converts null to ""
	public String string(String id)
	{
		String name = strField(id);
		if(name == null)
			name = "";
		
		return name;
	}//string
	
	public URL urlField(String id)
	{
		URL url = null;
		try {
			url = (URL)m_content.get(id);
		} catch(Exception e) {
			Log.log(e);
		}//catch
		
		return url;
	}//urlField

	/**
	 * Only a String reading "true", ignoring case, is true; a missing or non-String field is
	 * false.
	 */
	public boolean boolField(String id)
	{
		String str = strField(id);
		if(str == null)
			return false;
		
		return Boolean.parseBoolean(str);
	}//boolField

	/**
	 * Each type test returns false when TYPE_FIELD is absent or not an Integer; otherwise it
	 * compares by value with TYPE_URL, TYPE_APP or TYPE_SUBCOMPONENT.
	 */
	public boolean isWebSite()
	{
		Integer field = intField(ApplicationDescription.TYPE_FIELD);
		if(field == null)
			return false;
		
		return field.compareTo(TYPE_URL) == 0;
	}//isWebSite
	
	public boolean isApplication()
	{
		Integer field = intField(ApplicationDescription.TYPE_FIELD);
		if(field == null)
			return false;
		
		return field.compareTo(TYPE_APP) == 0;
	}//isApplication

	public boolean isSubcomponent()
	{
		Integer field = intField(ApplicationDescription.TYPE_FIELD);
		if(field == null)
			return false;
		
		return field.compareTo(TYPE_SUBCOMPONENT) == 0;
	}//isSubcomponent
	
	public URL getURL()
	{
		return urlField(ApplicationDescription.TYPE_SELECTION_URL);
	}//getURL

	/**
	 * An absent or non-String VERSION reads as "".
	 */
	public String getVersion()
	{
		String ret = strField(ApplicationDescription.VERSION);
		if(ret == null)
			ret = "";
		
		return ret;
	}//getVersion
	
	public String relative_path()
	{
		return strField(RELATIVE_EXE_PATH);
	}//relative_path
	
	public String executable()
	{
		return strField(TYPE_EXE);
	}//executable

	public String path()
	{
		return strField(LOCAL_PATH_FIELD);
	}//path

	/**
	 * Both file names sit directly in the PATH folder under fixed names, so entries sharing a
	 * folder share these files.
	 */
	public String application_version_file()
	{
		return path()+File.separator+"version.txt";
	}//application_version_file

	public String application_name_file()
	{
		return path()+File.separator+"NAME.txt";
	}//application_name_file

	public URL getSelectedURL()
	{
		return urlField(ApplicationDescription.TYPE_SELECTION_URL);
	}//getSelectedURL
	
	/**
	 * Reads the INSTALLER key; a missing field gives null.
	 */
	public String installer()
	{
		return strField(INSTALLER);		
	}//installer

	public Vector getURLs()
	{
		try {
			return (Vector)m_content.get(TYPE_URLS);
		} catch(Exception e) {
			Log.log(e);
			return null;
		}//catch
	}//getURLs

	/**
	 * URL_NAMES and URLS are parallel: the name at index i labels the URL at i. Lists of unequal
	 * length are logged and give null, as does an unknown name.
	 */
	public URL find_matching_url(String name)
	{
		Vector<URL> urls = (Vector<URL>)m_content.get(TYPE_URLS);
		Vector<String> names = (Vector<String>)m_content.get(TYPE_URL_NAMES);
		
		if(urls.size() != names.size()) {
			Log.log("url names not matching urls");
			return null;
		}//if
		
		int n = names.size();
		for(int i=0;i<n;i++) {
			if(names.elementAt(i).equals(name)) {
				return urls.elementAt(i);
			}//if
		}//for
		
		return null;
	}//find_matching_url

	public Vector<String> getURLNames()
	{
		try {
			return (Vector<String>)m_content.get(TYPE_URL_NAMES);
		} catch(Exception e) {
			Log.log(e);
			return null;
		}//catch

	}//getURLNames

	/**
	 * Values stored as Integers under TYPE_FIELD.
	 */
	public static final Integer TYPE_APP = new Integer(0);
	public static final Integer TYPE_URL = new Integer(1);
	public static final Integer TYPE_SUBCOMPONENT = new Integer(2);
	
	public String m_title;
	public Integer m_selected_index;	
	/**
	 * Every field of the entry, keyed by the String constants below; TYPE_URLS, TYPE_URL_NAMES,
	 * TYPE_VALID_USERS and TYPE_VALID_PRIVS hold Vectors, and SELECTED_URL holds a URL.
	 */
	public Map m_content = new WeakHashMap();

	public static final String INSTALLER = "INSTALLER";	
	public static final String VERSION = "VERSION";
	public static final String APPLICATION_NAME = "APPLICATION";
	public static final String LOCAL_PATH_FIELD = "PATH";
	public static final String TYPE_FIELD = "TYPE";
	public static final String RELATIVE_EXE_PATH = "RELATIVE_EXE_PATH";
	public static final String TYPE_EXE = "EXECUTABLE";	
	public static final String TYPE_SELECTION_URL = "SELECTED_URL";
	public static final String TYPE_URLS = "URLS";
	public static final String TYPE_URL_NAMES = "URL_NAMES";
	public static final String VISIBLE = "VISIBLE";
	public static final String DEPENDANT = "DEPENDANT";
	public static final String COPY_ONLY = "COPY_ONLT";
	public static final String TYPE_VALID_USERS = "TYPE_VALID_USERS";
	public static final String TYPE_VALID_PRIVS = "TYPE_VALID_PRIVS";
	public static final String TYPE_ROOT_CONFIG_URL = "TYPE_ROOT_CONFIG_URL";
	public static final String CHECK_VERSION_CLASS = "CHECK_VERSION_CLASS";
	public static final String BACKUP_CLASS = "BACKUP_CLASS";
	public static final String DELETE_CLASS = "DELETE_CLASS";
	public static final String INSTALL_CLASS = "INSTALL_CLASS";
	public static final String ICON = "ICON";
}//ApplicationDescription
