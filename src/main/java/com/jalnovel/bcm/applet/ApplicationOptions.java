/*
 * Keeps launcher settings in a per-user java.util.prefs node and builds Windows folder paths from
 * user.home and environment variables. A single lazily built instance (get) sets up the node,
 * makes sure the .bcm cache folder exists and records its path under BCM_HOME. It then loads or
 * generates the AES key that put_munge and get_munge use to encrypt and decrypt stored values.
 * Every put flushes at once. The path helpers all derive from BCM_HOME, which is rewritten on each
 * construction.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.bits.StringBits;
import com.jalnovel.bcm.encrypt.AESStringEncrypt;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ApplicationOptions {
    /**
     * Relative path under this package's user node, so every instance reads the same settings.
     */
    public static final String NODE_NAME = "com/Jalnovel/bcm/launcher";
    public static final String JAVA_HOME = "JAVA_LOCATION";
    public static final String EM_HOME = "EM_LOCATION";
    public static final String BCM_HOME = "BCM_HOME";
    public static final String BCM_URL_REF = "BCM_URL_REF";
    public static final String AUTO_INSTALL_ENABLED = "auto.install.enabled";
    public static final String LAST_WEB_UPLOAD_PATH = "last.web.upload.path";
    public static final String LAST_CUSTOM_CONFIG_UPLOAD_PATH = "last.custom.config.upload.path";
    public static final String AUTO_VALIDATE_APPLICATION = "auto.validate_application";

    public static final String PASSWORD = "application.password";
    public static final String USERID = "application.userid";
    /**
     * Preference key holding the AES key bytes in the string form produced by StringBits.
     */
    public static final String KEYSPEC = "secure.keyspec";

    /**
     * Set by init before any get or put, and every accessor depends on it.
     */
    Preferences prefs = null;
    Map<String, String> m_env = null;
    /**
     * Stays null if key creation failed; the munge methods then fall back to a plain byte-string
     * encoding.
     */
    byte[] m_keyspec;
    static ApplicationOptions m_ao = null;

    /**
     * Private, so instances come only from get; init must run first because the key lookup reads
     * prefs.
     */
    private ApplicationOptions() {
        init();
        String keyspec = get(KEYSPEC, "");
        m_keyspec = null;
        // On first run no key is stored, so one is generated and saved; later runs decode the
        // saved key, so earlier values stay readable.
        if (keyspec.length() == 0) {
            try {
                AESStringEncrypt aes = new AESStringEncrypt();
                m_keyspec = aes.get_key_bytes();
                put(KEYSPEC, StringBits.barray_to_string(m_keyspec));
            } catch (Exception ex) {
                Log.log("Exception when handling aes key");
                Log.log(ex);
            }
        } else {
            m_keyspec = StringBits.string_to_barray(keyspec);
        }
    }

    /**
     * With a key, the value is encrypted, and if encryption throws, the error is logged and the
     * plain value is stored unchanged. Without a key, the value's bytes are stored through
     * barray_to_string.
     */
    public void put_munge(String key, String value) {
        if (m_keyspec != null) {
            try {
                AESStringEncrypt aes = new AESStringEncrypt(m_keyspec);
                value = aes.encrypt_to_formatted_string(value);
            } catch (Exception ex) {
                Log.log("Exception when handling when encrypting");
                Log.log(ex);
            }
        } else {
            value = StringBits.barray_to_string(value.getBytes());
        }
        put(key, value);
    }

    /**
     * Inverse of put_munge: an empty value is returned unchanged, keyless values are decoded from
     * the byte string, and a failed decryption yields default_value.
     */
    public String get_munge(String key, String default_value) {
        String value = get(key, default_value);
        if (value.length() == 0) {
            return value;
        } else if (m_keyspec == null) {
            return new String(StringBits.string_to_barray(value));
        }
        try {
            AESStringEncrypt aes = new AESStringEncrypt(m_keyspec);
            value = aes.decrypt_from_formatted_string(value);
        } catch (Exception ex) {
            Log.log("Exception when handling when encrypting");
            Log.log(ex);
            value = default_value;
        }

        return value;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances that each touch the stored
     * key.
     */
    public static synchronized ApplicationOptions get() {
        if (m_ao == null) {
            m_ao = new ApplicationOptions();
        }
        return m_ao;
    }

    /**
     * Uses user.home\Desktop when it exists, otherwise USERPROFILE\Desktop without checking that
     * it exists.
     */
    public String get_user_desktop() {
        String home = System.getProperty("user.home");
        if (new File(home + File.separator + "Desktop").exists()) {
            return home + File.separator + "Desktop";
        }
        return m_env.get("USERPROFILE") + File.separator + "Desktop";
    }

    /**
     * Tries USERPROFILE\Start Menu, then APPDATA\Microsoft\Windows\Start Menu; null tells callers
     * that no start menu was found.
     */
    public String get_start_menu() {
        if (new File(m_env.get("USERPROFILE") + File.separator + "Start Menu").exists()) {
            return m_env.get("USERPROFILE") + File.separator + "Start Menu";
        }
        if (new File(m_env.get("APPDATA") + File.separator + "Microsoft" + File.separator + "Windows"
                + File.separator + "Start Menu").exists()) {
            return m_env.get("APPDATA") + File.separator + "Microsoft" + File.separator + "Windows" + File.separator
                    + "Start Menu";
        }
        return null;
    }

    public String get_application_path(String path) {
        return bcm_cache() + File.separator + path;
    }

    public String log_file_name() {
        return bcm_cache() + File.separator + "launcher.log";
    }

    public String config_folder() {
        return bcm_cache() + File.separator + "config";
    }

    /**
     * Goes through the singleton; falls back to \.bcm only if BCM_HOME is unset, but init always
     * sets it.
     */
    public String bcm_cache() {
        return get().get(BCM_HOME, File.separator + ".bcm");
    }

    private void init() {
        prefs = Preferences.userNodeForPackage(getClass()).node(NODE_NAME);

        // .bcm folder
        String home = System.getProperty("user.home");
        new ProcessBuilder();
        m_env = System.getenv();
        String windows_home = m_env.get("USERPROFILE");
        if (windows_home != null && windows_home.length() > 0) {
            home = windows_home;
        }
        String bcm_home = home + File.separator + ".bcm";

        if (!new File(bcm_home).exists()) {
            new File(bcm_home).mkdirs();
        }
        // Written on every construction, so any earlier BCM_HOME is replaced with the derived
        // folder.
        put(BCM_HOME, bcm_home);

    }

    public String get(String key, String default_value) {
        return prefs.get(key, default_value);
    }

    /**
     * Flushes after each write so the value reaches the backing store at once; a failed flush is
     * only logged.
     */
    public void put(String key, String value) {
        prefs.put(key, value);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            Log.log(e);
        }
    }

    /**
     * True only for a non-empty stored value; a key stored as "" counts as absent.
     */
    public boolean contains(String key) {
        return (prefs.get(key, "").length() == 0) ? false : true;
    }

    /**
     * Matches ProgramFiles without regard to case and falls back to \Program Files when no such
     * variable exists.
     */
    public static String get_previous_em_install_folder() {
        String default_path = File.separator + "Program Files";
        ProcessBuilder pb = new ProcessBuilder();
        Map<String, String> env = pb.environment();
        for (String key : env.keySet()) {
            if (key.equalsIgnoreCase("ProgramFiles")) {
                default_path = env.get(key);
                break;
            }
        }
        return default_path + File.separator + "Jalnovel" + File.separator + "Business Element Manager"
                + File.separator + "BusinessElementManager";
    }

    /**
     * Resolves to cache\temp; the folder is not created here.
     */
    public String get_temp_folder() {
        return get_application_path("temp");
    }
}
