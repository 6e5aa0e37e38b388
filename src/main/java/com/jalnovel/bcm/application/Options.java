package com.jalnovel.bcm.application;

import com.jalnovel.bcm.bits.StringBits;
import com.jalnovel.bcm.encrypt.AESStringEncrypt;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * save preferences for application
 */
public class Options {
    /**
     * Preference key that holds the stored AES key bytes in string form.
     */
    public static final String KEYSPEC = "secure.keyspec";
    Preferences prefs=null;

    Map<String,String> m_env = null;

    byte m_keyspec[];
    Map<String,String> m_runtime_preferences = new HashMap<String,String>();
    Map<String,Object> m_runtime_objects = new HashMap<String,Object>();

    /**
     * create the options - override this to create your version of options
     * @return the model options class for you that you can keep.
     */
    protected static Options create() {
        return new Options();
    }

    /**
     *
     * @return return runtime preferences that do not survive shutdown/reboot
     */
    public Map<String, String> get_runtime_preferences() {
        return m_runtime_preferences;
    }

    /**
     * override this to change the preference key that holds the home folder
     * @return home folder preference key
     */
    protected String get_home() {
        return "HOME";
    }

    /**
     * init must run first, since get and put use prefs, which init creates.
     */
    protected Options() {
        init();
        String keyspec_data = get(KEYSPEC, "");
        m_keyspec = null;
        // On the first run a key is generated and saved, so later runs read the same key and can
        // decrypt earlier values.
        if (keyspec_data.length() == 0) {
            try {
                AESStringEncrypt ae = new AESStringEncrypt();
                m_keyspec = ae.get_key_bytes();
                // If key creation throws, m_keyspec stays null and put_munge and get_munge fall
                // back to byte-string encoding with no encryption.
                put(KEYSPEC, StringBits.barray_to_string(m_keyspec));
            } catch (Exception e) {
                Log.log("Exception when handling aes key");
                Log.log(e);
            }
        } else {
            m_keyspec = StringBits.string_to_barray(keyspec_data);
        }
    }

    /**
     * save the encrypted information of a usernam.password style thing
     * @param tag put tag
     * @param input put content
     */
    public void put_munge(String tag, String input) {
        if (m_keyspec != null) {
            try {
                AESStringEncrypt se = new AESStringEncrypt(m_keyspec);
                // If encryption throws, the plain input is stored as given.
                input = se.encrypt_to_formatted_string(input);
            } catch (Exception e) {
                Log.log("Exception when handling when encrypting");
                Log.log(e);
            }
        } else {
            input=StringBits.barray_to_string(input.getBytes());
        }
        put(tag,input);

    }

    /**
     * get the tag from preferences, decrypt it if encrypted
     * @param tag key tag to get
     * @param default_value default value to get
     * @return preference
     */
     public String get_munge(String tag,String default_value) {
        String stored = get(tag,default_value);
        // An empty stored value, or an empty default, is returned as is without decoding.
        if (stored.length()==0) {
            return stored;
        }
        if (m_keyspec==null) {
            // This only reverses put_munge's no-key branch; a value saved while a key existed
            // cannot be read this way.
            return new String(StringBits.string_to_barray(stored));
        }
        try {
            AESStringEncrypt se = new AESStringEncrypt(m_keyspec);
            return se.decrypt_from_formatted_string(stored);
        } catch (Exception e) {
            Log.log("Exception when handling when encrypting");
            Log.log(e);
        }
        // On a decrypt failure the caller gets the default, not the stored text.
        return default_value;
    }

    /**
     * get the target folder for "write out" into the user's desktop folder
     * @return user Desktop folder
     */
    public String get_user_desktop() {
        String user_path = System.getProperty("user.home");
        if (new File(user_path+File.separator+"Desktop").exists())
            return user_path+File.separator+"Desktop";
        // m_env is set in init, so this works only after construction; a missing USERPROFILE gives
        // a path starting with "null".
        return m_env.get("USERPROFILE")+File.separator+"Desktop";
    }

    public String get_start_menu() {
        if (new File(m_env.get("USERPROFILE")+File.separator+"Start Menu").exists())
            return m_env.get("USERPROFILE")+File.separator+"Start Menu";
        if (new File(m_env.get("APPDATA")+File.separator+"Microsoft"+File.separator+"Windows"+File.separator+"Start Menu").exists())
            return m_env.get("APPDATA")+File.separator+"Microsoft"+File.separator+"Windows"+File.separator+"Start Menu";
        // Null means neither location exists, so callers must check before using it as a folder.
        return null;
    }

    /**
     * get a path in the cache.  Can be a file or folder
     * @param name name relative to the cache folder
     * @return path inside the cache folder
     */    
    public String cache_relative_path(String name) {
        return cache()+File.separator+name;
    }

    /**
     * get the folder of the cache.  It is created when the options are initialised.
     * @return default location to put temp files, without a separator on the end
     */
    public String cache() {
        // init always stores HOME, so the default is only used if that key is missing from the
        // preferences.
        return get(get_home(), File.separator+get_profile_prefix());
    }

    /**
     * default location for the system icon to be
     * @return the path to the icon for products
     */
    public String default_icon() {
        return cache_relative_path("product.ico");
    }
    /**
     * get the default node name for the options.  should be something like X/product
     * @return product node name
     */
    protected String get_node_name() {
        return "default/node";
    }
    /**
     * get the looked up profile prefix to use
     * @return profile prefix
     */
    protected String get_profile_prefix() {
        return "Application";
    }

    /**
     * get the value of the system path route, hopefully the "windows" directory
     * @return path to the system.  example on xp would be c:\windows or equivalent
     */
    public static String system_root() {
        // Returns null when SystemRoot is not set, as on non-Windows systems.
        ProcessBuilder pb = new ProcessBuilder();
        Map env = pb.environment();
        return (String)env.get("SystemRoot");
    }

    private void init() {
        // The node is under the package of the runtime class, so a subclass in another package
        // gets a separate store.
        prefs = Preferences.userNodeForPackage( this.getClass()).node(get_node_name());
        String user_path = System.getProperty("user.home");
        new ProcessBuilder();
        m_env = System.getenv();
        String home = m_env.get("USERPROFILE");
        // USERPROFILE takes priority over user.home when it is set and not empty.
        if (home != null && home.length()>0)
            user_path=home;
        user_path+=File.separator+get_profile_prefix();
        if (!new File(user_path).exists()) {
            File f = new File(user_path);
            f.mkdirs();
        }
        // HOME is rewritten on every construction, so the cache always follows the current user's
        // profile folder.
        put(get_home(), user_path);
    }

    /**
     * get 
     *
     * @param key        key to fetch
     * @param defaults   default return value
     * @return           value of key, or default if the key does not exist
     */
    public String get(String key, String defaults) {
        return prefs.get(key, defaults);
    }
    /**
     * put this preference
     * @param key preference key
     * @param value preference key value
     */
    public void put(String key, String value) {
        prefs.put(key, value);
        try {
            // Each put is flushed right away; if the backing store fails, the error is only
            // logged.
            prefs.flush();
        } catch (BackingStoreException ex) {
        Log.log(ex);
        }
    }

    /**
     * save an opaque object and retreive it by a key
     * @param key put key
     * @param value put value to return literally
     */
    public void put_object(String key,Object value) {
        m_runtime_objects.put(key,value);
    }

    /**
     * get an object from an opaque mapping service
     * @param key to use
     * @return what was put
     */
    public Object get_object(String key) {
        return m_runtime_objects.get(key);
    }

    /**
     * @param key get key
     * @return true if the key exists in our preferences
     */
    public boolean contains(String key) {
        // A key stored with an empty value counts as absent.
        return prefs.get(key, "").length()!=0;
    }

    /**
     * return the path of a temporary directory in the cache.
     * the directory itself is not created here.
     * @return a directory put together as a path
     */
    public String get_temp_folder() {
        return cache_relative_path("temp");
    }

    /**
     * the location to put the "config files" such as default xml pieces
     * @return path portion without filename
     */
    public String config_folder() {
        return cache_relative_path("config");
    }

}
