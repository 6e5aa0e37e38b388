/*
 * Describes one installable item (an application, a web site or a subcomponent) as a map of named
 * fields, read through typed getters that log and return null when a stored value has the wrong
 * type. Static helpers search lists or category maps of descriptions by title, and pass visible
 * items the current user may use to a callback. The folder set through put_full_path names the
 * tagging files that createApplicationTaggingFiles writes and loadActiveVersion reads back.
 * isNewVersionAvailiable compares the VERSION field with that loaded active version, using
 * GenericVersion unless a Version object is stored under CHECK_VERSION_CLASS.
 */
package com.jalnovel.bcm.application;

import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.maintenance.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public class ApplicationDescription
{
    /**
     * Callback for filter_array, called once for each item that passes its checks, with the item's
     * title and the item itself.
     */
    public interface TitlesMatchingRequestFound
    {
        public void title_found( String title, ApplicationDescription item );
    }

	/**
	 * Values stored as Integer under TYPE_FIELD; isWebSite, isApplication and isSubcomponent
	 * compare by value, so any Integer holding 0, 1 or 2 matches.
	 */
	public static final Integer TYPE_APP = new Integer( 0 );
    public static final Integer TYPE_URL = new Integer( 1 );
    public static final Integer TYPE_SUBCOMPONENT= new Integer( 2 );

	/**
	 * Keys into m_content. Most hold Strings, but TYPE_URLS, TYPE_URL_NAMES, TYPE_VALID_USERS and
	 * TYPE_VALID_PRIVS are read as Vectors and TYPE_SELECTION_URL as a URL.
	 */
	public static final String ZIPPED = "ZIPPED";
    public static final String VERSION = "VERSION";
    public static final String ACTIVE_VERSION = "ACTIVE_VERSION";
    public static final String APPLICATION_NAME = "APPLICATION";
    public static final String LOCAL_PATH_FIELD= "PATH";
    public static final String FULL_PATH_FIELD = "FULL_PATH_FIELD";
    public static final String TYPE_FIELD = "TYPE";
    public static final String TYPE_INSTALLER = "INSTALLER";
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

    /**
     * The value under CHECK_VERSION_CLASS is read by isNewVersionAvailiable as a Version object,
     * not as a class name.
     */
    public static final String CHECK_VERSION_CLASS = "CHECK_VERSION_CLASS";
    public static final String BACKUP_CLASS = "BACKUP_CLASS";
    public static final String DELETE_CLASS = "DELETE_CLASS";
    public static final String INSTALL_CLASS = "INSTALL_CLASS";
    public static final String ICON = "ICON";
    public static final String NOTE_URL_NAME = "NOTE_URL_NAME";
    public static final String NOTE_URL = "NOTE_URL";
    public static final String CACHED_FILE_NAME = "CACHED_FILE_NAME";
    public static final String CACHED_FILE = "CACHED_FILE";

    /**
     * Items are handed to filter_handler in list order; the list itself is not changed.
     */
    public static void filter_array( java.util.List<ApplicationDescription> list, TitlesMatchingRequestFound filter_handler )
    {
        // We allow the web to specify the currently running user is allowed access to
        // a particular application.  We enforce that check here.

        ListIterator<ApplicationDescription> i = list.listIterator();

        while( i.hasNext() )
        {
            ApplicationDescription item = i.next();
            // VISIBLE must be stored as a String that parses as true in any case; a missing value
            // hides the item.
            if( !item.boolField( ApplicationDescription.VISIBLE ) )
                continue;

            Vector<String> valid_users = (Vector<String>)item.m_content.get( ApplicationDescription.TYPE_VALID_USERS );
            Vector<String> valid_privs = (Vector<String>)item.m_content.get( ApplicationDescription.TYPE_VALID_PRIVS );
            // Access lists are optional: with neither stored, every visible item passes. With
            // either stored, one match in either list is enough, e.g. users [alice] and privs
            // [admin] admit a user named ALICE who lacks admin, and also any user whose privilege
            // map has a non-null value under admin.
            if( valid_users != null || valid_privs != null )
            {
                boolean matched = false;
                if( valid_users != null )
                {
                    int mx = valid_users.size();
                    for( int ix=0; ix<mx; ++ix )
                    {
                        if( valid_users.elementAt( ix ).equalsIgnoreCase( User.get_user().get_username() ) )
                            matched = true;
                    }
                }
                if( valid_privs != null )
                {
                    int mx = valid_privs.size();
                    for( int ix=0; ix<mx; ++ix )
                    {
                        // A privilege counts when the user's privilege map holds a non-null value
                        // under that name; the value itself is not checked.
                        String priv = User.get_user().get_privileges().get( valid_privs.elementAt( ix ) );
                        matched |= priv != null;
                    }
                }
                if( matched == false )
                    continue;
            }
            filter_handler.title_found( item.m_title, item );
        }
    }

    /**
     * Linear, case-sensitive search on m_title; returns the first match or null.
     */
    public static ApplicationDescription find_by_name( java.util.List<ApplicationDescription> list, String name )
	{
	    ListIterator<ApplicationDescription> it = list.listIterator();
	    while( it.hasNext() )
	    {
            ApplicationDescription item = it.next();
		    if( item.m_title.equals( name ) )
		    {
			    return item;
		    }
	    }
	    return null;
    }
    
    public static ApplicationDescription find_by_name( Map<String, List<ApplicationDescription>> container, String name )
    {
        return find_by_name( container, null, name );
    }

    /**
     * The given category is searched first, so its entry wins over a same-titled entry elsewhere;
     * then every category is scanned in the map's key order, the given one included again. A null
     * category goes straight to the full scan.
     */
    public static ApplicationDescription find_by_name( Map<String, List<ApplicationDescription>> container, String category, String name )
    {
        if( category != null )
        {
            List<ApplicationDescription> category_list = container.get( category );
            if( category_list != null )
            {
                ApplicationDescription found = ApplicationDescription.find_by_name( category_list, name );
                if( found != null )
                {
                    return found;
                }
            }
        }

        String[] keys = container.keySet().toArray( new String[0] );
        int mx = keys.length;
        for( int ix=0; ix<mx; ++ix )
        {
            List<ApplicationDescription> list = container.get( keys[ix] );
            ApplicationDescription found = ApplicationDescription.find_by_name( list, name );
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Holds every field of the description, keyed by the constants above; values are of mixed
     * types, so each getter casts and logs on a mismatch.
     */
    public Map m_content = new WeakHashMap();

	public Integer m_selected_index;

    /**
     * Returns the part at index after splitting ver on token, which is a regular expression; when
     * index is out of range the whole string is kept, and null becomes "". E.g. ("2.1-rc3", "-",
     * 0) gives "2.1", while ("2.1", "-", 1) gives "2.1".
     */
    public static String tokenize_version_string( String ver, String token, int index )
    {
        if( ver == null )
            ver = "";
        if( ver.length() > 0 )
        {
            String[] parts = ver.split( token );
            if( parts.length > index )
                ver = parts[index];
        }
        return ver;
    }

    /**
     * Default Version comparison: the text before the first hyphen is split on dots and compared
     * part by part as integers.
     */
    public static class GenericVersion implements Version
    {
        /**
         * Positive when new_str is newer, 0 when equal, negative otherwise. E.g. "1.2.10-beta"
         * against "1.2.9": the suffix is dropped, parts 1 and 2 match, then 10 > 9 gives 1. A
         * differing part that is not an integer makes new Integer throw NumberFormatException.
         */
        public int compare( String new_str, String old_str )
        {
            new_str = new_str.trim();
            old_str = old_str.trim();

            // divide by - and use the first
            new_str = tokenize_version_string(new_str,"-",0);
            old_str = tokenize_version_string(old_str,"-",0);

            String[] brk_s1 = new_str.split( "\\." );
            String[] brk_s2 = old_str.split( "\\." );

            // Equal strings return 0 here; without this, identical inputs would fall through the
            // loop to -1.
            if( new_str.equals( old_str ) )
            {
                return 0;
            }

            for( int i = 0; i<brk_s1.length && i < brk_s2.length; ++i)
            {
                if( !brk_s1[i].equals( brk_s2[i] ) )
                {
                    // gives -1 when s1.sub[n] < s2.sub[n].
                    // or 1 when s1.sub[n] > s2.sub[n];
                    return new Integer( brk_s1[i] ).compareTo( new Integer( brk_s2[i] ) );
                }
            }
            // All shared parts are equal: the one with more parts counts as newer, so "1.2.1"
            // beats "1.2", while "1.2" against "1.2.0" gives -1.
            if( brk_s1.length > brk_s2.length )
                return 1;
            return -1;
        }
    }

    public ApplicationDescription()
    {
    }
    
    /**
     * Returns null when the field is absent or holds a non-Integer; the ClassCastException is
     * logged, not thrown.
     */
    public Integer intField( String field )
    {
        Integer i = null;
        try
        {
            i = (Integer)m_content.get( field );
        }
        catch( Exception e )
        {
            Log.log( e );
        }
        return i;
    }

    /**
     * Same pattern as intField, for String values.
     */
    public String strField( String field )
	{
		String s = null;
		try
		{
			s = (String)m_content.get( field );
		}
		catch( Exception e )
		{
			Log.log( e );
		}
		return s;
	}

    /**
     * strField with absent or non-String fields read as "".
     */
    public String string( String tag )
    {
        String s = strField( tag );
        if( s == null )
            s = "";
        return s;
    }

    public URL urlField( String field )
    {
        URL u = null;
        try
        {
            u = (URL)m_content.get( field );
        }
        catch( Exception e )
        {
            Log.log( e );
        }
        return u;
    }

    /**
     * Only a stored String equal to "true", ignoring case, gives true; an absent field, a
     * non-String value or any other text gives false.
     */
    public boolean boolField( String field )
	{
		String s = strField( field );
		if( s == null )
			return false;
		return Boolean.parseBoolean( s );
	}

    /**
     * Each of the three type tests returns false when TYPE_FIELD is absent or not an Integer.
     */
    public boolean isWebSite()
    {
        Integer i = intField( ApplicationDescription.TYPE_FIELD );
        if( i == null )
            return false;

	    return i.compareTo( TYPE_URL ) == 0;
    }

    public boolean isApplication()
	{
		Integer i = intField( ApplicationDescription.TYPE_FIELD );
		if( i == null )
			return false;

		return i.compareTo( TYPE_APP ) == 0;
	}

    public boolean isSubcomponent()
	{
		Integer i = intField( ApplicationDescription.TYPE_FIELD );
		if( i == null )
			return false;

		return i.compareTo( TYPE_SUBCOMPONENT) == 0;
	}

   
    public URL getURL()
    {
        return urlField( ApplicationDescription.TYPE_SELECTION_URL );
    }

	public String getVersion()
	{
		return string( ApplicationDescription.VERSION );
	}


	public String getActiveVersion()
	{
		return string( ApplicationDescription.ACTIVE_VERSION );
	}


	public String relative_path()
	{
		return strField( ApplicationDescription.RELATIVE_EXE_PATH );
	}

	public String executable()
	{
		return strField( ApplicationDescription.TYPE_EXE );
	}

	public String get_icon()
	{
		return string( ApplicationDescription.ICON );
	}

	public String path()
	{
		return strField( ApplicationDescription.LOCAL_PATH_FIELD );
	}

	public String folder_name()
	{
		return string( ApplicationDescription.LOCAL_PATH_FIELD );
	}

	public String full_folder_path()
	{
		return string( ApplicationDescription.FULL_PATH_FIELD );
	}

	/**
	 * Splits a folder path into its last name, stored as PATH and used by folder_name, and the
	 * full path used to build tagging file names; e.g. "/opt/apps/crm" stores "crm" and
	 * "/opt/apps/crm".
	 */
	public void put_full_path( String path )
	{
		File f = new File( path );
		m_content.put( ApplicationDescription.LOCAL_PATH_FIELD, f.getName() );
		m_content.put( ApplicationDescription.FULL_PATH_FIELD, path );
	}

    public void set_cached_file_name_from_URL( URL ref )
    {
        String file = ref.getFile();

        int file_pos = file.lastIndexOf( "/" );
        if( file_pos != -1 )
            file = file.substring( file_pos + 1 );
        m_content.put( ApplicationDescription.CACHED_FILE_NAME, file );
    }
    public String get_cached_file_name()
    {
        return string( ApplicationDescription.CACHED_FILE_NAME );
    }
    
    public void setCachedFile( String file )
    {
        m_content.put( ApplicationDescription.CACHED_FILE, file );
    }
    
    public String getCachedFile()
    {
        return string( ApplicationDescription.CACHED_FILE );
    }

    /**
     * The _v0 names are fixed per folder, unlike the other names, which add m_title and so differ
     * between items sharing a folder.
     */
    public String application_version_file_v0()
	{
		return full_folder_path() + File.separator + "version.txt";
	}

	public String application_version_file()
	{
		return full_folder_path() + File.separator + m_title + "_version.txt";
	}

	public String application_cache_file()
	{
		return full_folder_path() + File.separator + m_title + "_cache.txt";
	}


	/**
	 * Other items name the file after their install folder, e.g. folder crm gives crm_name.txt
	 * inside it.
	 */
	public String application_name_file()
	{
        if( isSubcomponent() ) // subcomponents are assumed to be sub items of main title - not all files in file set.
        {
            return full_folder_path() + File.separator + m_title + "_name.txt";
        }
		return full_folder_path() + File.separator + folder_name() + "_name.txt";
	}

	public String application_name_file_v0()
	{
		return full_folder_path() + File.separator + "NAME.txt";
	}


    public URL getSelectedURL()
	{
		return urlField( ApplicationDescription.TYPE_SELECTION_URL );
	}


    public String installer()
	{
		return strField( ApplicationDescription.TYPE_INSTALLER );
	}
	public Vector getURLs()
	{
		try
		{
			return (Vector)m_content.get( ApplicationDescription.TYPE_URLS );
		}
		catch( Exception e )
		{
			Log.log( e );
			return null;
		}
	}

    /**
     * URL_NAMES and URLS are parallel lists: the name at index i labels the URL at i. Lists of
     * different lengths give null, as does an unknown name; the first exact match wins.
     */
    public URL find_matching_url( String desc )
    {
        Vector<URL> urls = (Vector<URL>)m_content.get( ApplicationDescription.TYPE_URLS );
        Vector<String> url_names = (Vector<String>)m_content.get( ApplicationDescription.TYPE_URL_NAMES );
        if( urls.size() != url_names.size() )
        {
            Log.log( "url names not matching urls" );
            return null;
        }
        int mx = url_names.size();
        for( int ix=0; ix<mx; ++ix )
        {
            if( url_names.elementAt( ix ).equals( desc ) )
                return urls.elementAt( ix );
        }
        return null;
    }

    /**
     * Returns null for an empty URL list.
     */
    public URL get_first_url()
    {
        Vector<URL> urls = (Vector<URL>)m_content.get( ApplicationDescription.TYPE_URLS );
        if( urls.size() == 0 )
            return null;
        else
            return urls.elementAt( 0 );
    }


    public Vector<String> getURLNames()
	{
		try
		{
			return (Vector)m_content.get( ApplicationDescription.TYPE_URL_NAMES );
		}
		catch( Exception e )
		{
			Log.log( e );
			return null;
		}
	}

	/**
	 * Trimmed, so a trailing newline read from the version file does not make two equal versions
	 * differ.
	 */
	public void setActiveVersion( String version )
	{
		m_content.put( ApplicationDescription.ACTIVE_VERSION, version.trim() );
	}

	/**
	 * Reads the active version from application_version_file. Any failure, such as a missing file,
	 * leaves it as "", which isNewVersionAvailiable treats as an update being available.
	 */
	public void loadActiveVersion()
	{
		try
		{
			String act_version = FileMgr.copy_to_string( application_version_file(), new IoProgress.NullProgress() );
			setActiveVersion( act_version );
		}
		catch( Exception e )
		{
			setActiveVersion( "" );
		}
	}

	/**
	 * True when no active version is known, when VERSION compares newer, or when the comparison
	 * throws; e.g. new "1.x" against active "1.2" reports an update because "x" does not parse.
	 */
	public boolean isNewVersionAvailiable()
	{
		String current_version = getActiveVersion();
		String new_version = getVersion();
		if( current_version == null || current_version.length() == 0 )
		{
			return true;
		}

		Version v = (Version)m_content.get( CHECK_VERSION_CLASS );
        Log.log( "Version check - have " + current_version + " checking against " + new_version );
        try
		{
            if( v == null )
                v = new GenericVersion();
            if( v != null && v.compare( new_version, current_version ) > 0 )
				return true;
			return false;
		}
		catch( Exception e )
		{
            Log.log( e );
			return true;
		}
	}

	/**
	 * Writes the version, the title and the cached file name into the files named by
	 * application_version_file, application_name_file and application_cache_file, in that order,
	 * using the platform's default charset. Any failure is logged and skips the files after it;
	 * the folder must already exist.
	 */
	public void createApplicationTaggingFiles()
	{
		try
		{
			String version_file = application_version_file();
			try( OutputStream os = new FileOutputStream( version_file ) )
			{
				os.write( getVersion().getBytes() );
			}

			String name_file = application_name_file();
			try( OutputStream os = new FileOutputStream( name_file ) )
			{
				os.write( m_title.getBytes() );
			}

			String cache_file = application_cache_file();
			try( OutputStream os = new FileOutputStream( cache_file ) )
			{
				os.write( getCachedFile().getBytes() );
			}
		}
		catch( Exception ex )
		{
			Log.log( ex );
		}
	}

	/**
	 * Description field
	 */
	public String m_title;
}
