/*
 * Supplies a user id and password when the networking layer asks for authentication. Each request
 * passes through create_dialog, which fills a reusable prompt with the credentials saved for the
 * requesting host. It then either answers silently when auto login is on, or shows the prompt and
 * saves the chosen options and details back to ApplicationOptions. A retry counter shared across
 * requests forces the prompt to appear on every third request, so repeated failures with stored
 * credentials do not loop without user input.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.ui.FrameFinder;

import java.awt.Container;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JFrame;

public class UserCredentialManagement extends Authenticator {
    protected int m_retry = 0;
    /**
     * Both options are read once as strings and are refreshed only when the prompt is confirmed.
     */
    String m_store_cred = ApplicationOptions.get().get("StoreCredentials", "true");
    String m_auto_login = ApplicationOptions.get().get("AutoLogin", "true");
    PasswordPrompt m_password_prompt;
    Container m_container;

    public UserCredentialManagement(Container c) {
        m_container = c;
    }

    /**
     * Returns whatever the prompt's fields hold after create_dialog, whether they came from
     * storage or from the user.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        Log.log("Authentication called again...");

        create_dialog(m_container);

        // Cancel hands on no credentials, so the request ends unauthorized
        if (m_password_prompt.m_cancelled)
            return null;
        return new PasswordAuthentication(m_password_prompt.m_user_id_field.getText(),
                m_password_prompt.m_password_field.getPassword());
    }

    public void create_dialog(Container c) {
        m_retry++;

        Log.log("Retry is currently at " + m_retry);

        // The prompt is created on first use and then reused, so field contents from earlier
        // requests stay unless they are overwritten below.
        if (m_password_prompt == null) {
          JFrame parent = FrameFinder.getParentFrame(c);
          m_password_prompt = new PasswordPrompt(parent, true);
        }
        m_password_prompt.m_cancelled = false;

        // Saved credentials are keyed by the option name followed directly by the host. For
        // example, host "hostA" reads "application.useridhostA".
        String host = getRequestingSite().getHostName();

        if (Boolean.parseBoolean(m_store_cred) == true) {
            m_password_prompt.m_password_field.setText(
                    ApplicationOptions.get().get_munge("application.password" + host, ""));
            m_password_prompt.m_user_id_field.setText(
                    ApplicationOptions.get().get_munge("application.userid" + host, ""));
        }

        m_password_prompt.m_store_credentials.setSelected(Boolean.parseBoolean(m_store_cred));
        m_password_prompt.m_auto_login.setSelected(Boolean.parseBoolean(m_auto_login));

        /*
         * After repeated retries turn auto login off; the login box is skipped only
         * when a password and user id are present and auto login is on.
         */
        if(m_retry > 2) {
            m_retry = 0;
            m_password_prompt.m_auto_login.setSelected(false);
        }

        // Skips the prompt only when both fields are non-empty and auto login is selected.
        if(!((m_password_prompt.m_password_field.getPassword().length == 0) ||
            (m_password_prompt.m_user_id_field.getText().length() == 0)) &&
                m_password_prompt.m_auto_login.isSelected()) {
            return;
        }

        m_password_prompt.setLocationRelativeTo(null);
        // The lines below read the prompt's fields, so they expect this call to return only after
        // the user has closed the prompt.
        m_password_prompt.setVisible(true);

        Log.log("Shown password prompt");

        // Cancel keeps the stored options and details as they were
        if (m_password_prompt.m_cancelled)
            return;

        /*
         * Store the new user options
         */
        m_auto_login = Boolean.toString(m_password_prompt.m_auto_login.isSelected());
        m_store_cred = Boolean.toString(m_password_prompt.m_store_credentials.isSelected());
        ApplicationOptions.get().put("AutoLogin", m_auto_login);
        ApplicationOptions.get().put("StoreCredentials", m_store_cred);

        // When storing is turned off, the saved entries for this host are blanked rather than
        // kept.
        if (m_password_prompt.m_store_credentials.isSelected() == true) {
            ApplicationOptions.get().put_munge("application.userid" + host,
                    m_password_prompt.m_user_id_field.getText());
            ApplicationOptions.get().put_munge("application.password" + host,
                    new String(m_password_prompt.m_password_field.getPassword()));
        } else {
            ApplicationOptions.get().put_munge("application.userid" + host, "");
            ApplicationOptions.get().put_munge("application.password" + host, "");
        }
    }
}
