/*
 * Loads the current user's name and privileges from the server once the launcher sends its INIT
 * event. consume resets the shared User to "Unknown" with no privileges and then calls
 * fetch_user_details. That method downloads a two-line text from "/security/current" on the given
 * server and parses it. Any missing or malformed part ends parsing early and leaves whatever has
 * been set so far. A single instance is shared through get.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.User;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventListener;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.net.RemoteFile;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UserLoader implements EventListener {
    ApplicationOptions m_ao =null;
    private static UserLoader m_user_loader = null;
    public static UserLoader get() {
        if(m_user_loader ==null) {
            m_user_loader = new UserLoader();
        }

        return m_user_loader;
    }
    
    void fetch_user_details(URL u) {
        try {
            // The absolute path replaces any path in u, keeping only its scheme, host and port.
            URL file_url = new URL(u, "/security/current");
            String user_details = RemoteFile.download_to_string(file_url, new IoProgress.NullProgress());
            if(user_details == null) {
                return;
            }
            String[] separated_details = user_details.split("\n");
            if(separated_details.length <2) {
                return;
            }
            String user_name_field = "user: ";
            int pos = separated_details[0].indexOf(user_name_field);
            if(pos == -1) {
                return;
            }
            // The name is everything after the first six characters of line one, so "user: admin"
            // gives "admin".
            String name = separated_details[0].substring(user_name_field.length());
            User.get_user().set_username(name);
            int start_priv = separated_details[1].indexOf('[');
            int end_priv = separated_details[1].indexOf(']');
            if((start_priv == -1) || (end_priv == -1)) {
                return;
            }
            // Privileges are the comma-separated items between the first brackets of line two,
            // each mapped to itself and not trimmed. For example, "[read, write]" gives "read" and
            // " write".
            String privileges[] = separated_details[1].substring(start_priv + 1, end_priv).split(",");
            int mx = privileges.length;
            Map<String, String> priv = new HashMap<String, String>();
            for(int ix =0 ; ix < mx; ix++) {
                priv.put(privileges[ix], privileges[ix]);
            }

            User.get_user().set_privileges(priv);
            Log.log(user_details);
        } 
        catch(Exception e) {
            // Download or parse failures are only logged, leaving the defaults from consume or a
            // name already set.
            Log.log(e);
        }
    }

    public void consume(Event e) {
        if(e.operation() == EnforcerEvent.INIT) {
           URL u = (URL) e.data().get(EnforcerEvent.URL);
           m_ao = (ApplicationOptions) e.data().get(EnforcerEvent.PROPERTIES);
           // Defaults are set first so that a failed fetch still leaves a defined user.
           User.get_user().set_username("Unknown");
           User.get_user().set_privileges(new HashMap<String, String>());
           fetch_user_details(u);
        }
    }
}
