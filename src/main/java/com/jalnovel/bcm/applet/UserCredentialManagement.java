/*
 * Answers java.net authentication requests by showing a Swing login prompt. The prompt can be
 * prefilled and skipped by using per-host credentials kept in munged preferences. The AutoLogin
 * and StoreCredentials options are read when the object is built and saved again after each prompt
 * the user confirms.
 */
package com.jalnovel.bcm.applet;

import com.jalnovel.bcm.application.ApplicationLauncher.PasswordPrompt;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.ui.FrameFinder;

import java.awt.Container;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JFrame;

public class UserCredentialManagement extends Authenticator

{
	protected UserCredentialManagement(Container c)
	{
		m_container = c;
	}//UserCredentialManagement

	/**
	 * Returns null when the prompt was cancelled, so the request goes on without credentials.
	 */
	protected PasswordAuthentication getPasswordAuthentication()
	{
		Log.log("Authentication called again...");
		create_dialog(m_container);
		// Cancel hands on no credentials, so the request ends unauthorized
		if(m_password_prompt.m_cancelled)
			return null;
		return new PasswordAuthentication(m_password_prompt.m_user_id_field.getText(), m_password_prompt.m_password_field.getPassword());
	}//get...

	public void create_dialog(Container c)
	{
		// Counts calls. On the third call m_retry becomes 3, is reset to 0, and auto-login is
		// cleared, so the prompt is shown again instead of repeating stored credentials.
		m_retry++;
		Log.log("Retry is currently at "+m_retry);
		
		// The prompt is built once, on the first request, and reused for later ones.
		if(m_password_prompt == null) {
			JFrame parent = FrameFinder.getParentFrame(c);			
			m_password_prompt = new PasswordPrompt(parent, true);
		}//if
		m_password_prompt.m_cancelled = false;
		
		String host = getRequestingSite().getHostName();
		// Stored values are keyed by base name plus host, so each host keeps its own user id and
		// password.
		if(Boolean.parseBoolean(m_store_cred)) {
			m_password_prompt.m_password_field.setText(ApplicationOptions.get().get_munge("application.password"+host, ""));
			m_password_prompt.m_user_id_field.setText(ApplicationOptions.get().get_munge("application.userid"+host, ""));
		}//if
		
		m_password_prompt.m_store_credentials.setSelected(Boolean.parseBoolean(m_store_cred));
		m_password_prompt.m_auto_login.setSelected(Boolean.parseBoolean(m_auto_login));
		
		if(m_retry > 2) {
			m_retry = 0;
			m_password_prompt.m_auto_login.setSelected(false);
		}//if
		
		// Stored credentials are returned without a prompt only when both fields are filled and
		// auto-login is still selected.
		if(m_password_prompt.m_password_field.getPassword().length == 0 || m_password_prompt.m_user_id_field.getText().length() == 0 || m_password_prompt.m_auto_login.isSelected() == false) {
			m_password_prompt.setVisible(true);
			
			Log.log("Shown password prompt");
			// Cancel keeps the stored options and details as they were
			if(m_password_prompt.m_cancelled)
				return;
			m_auto_login = Boolean.toString(m_password_prompt.m_auto_login.isSelected());
			m_store_cred = Boolean.toString(m_password_prompt.m_store_credentials.isSelected());
			ApplicationOptions.get().put("AutoLogin", m_auto_login);
			ApplicationOptions.get().put("StoreCredentials", m_store_cred);
			
			// When storing is off, empty values overwrite any saved ones, so later prompts open
			// with blank fields.
			if(m_password_prompt.m_store_credentials.isSelected()) {
				ApplicationOptions.get().put_munge("application.userid"+host, m_password_prompt.m_user_id_field.getText());
				ApplicationOptions.get().put_munge("application.password"+host, new String(m_password_prompt.m_password_field.getPassword()));
			} else {
				ApplicationOptions.get().put_munge("application.userid"+host, "");
				ApplicationOptions.get().put_munge("application.password"+host, "");
			}//if
		}//if
	}//create_dialog
	
	PasswordPrompt m_password_prompt;
	Container m_container;
	/**
	 * Read from preferences when the object is built. Both default to true.
	 */
	String m_store_cred = ApplicationOptions.get().get("StoreCredentials", "true");
	String m_auto_login = ApplicationOptions.get().get("AutoLogin", "true");
	protected int m_retry = 0;
}//UserCredentialManagement
