/*
 * Window that starts the launcher: main sets the log file, shows the splash screen and runs the
 * frame's run() through AccessController.doPrivileged. run() passes the first argument as the base
 * URL to init, which sets the system look and feel, installs an authenticator built around this
 * frame, lets LatestApplicationLoader pick the newest launcher jar and then builds the UI into
 * this frame on the Swing event thread. Any exception escaping init ends the process with status
 * 1.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.applet.AppletLauncher;
import com.jalnovel.bcm.log.Log;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This is the application window launcher.  It loads the necessary classes
 * to show the ui.
 *
 */
class EnforcerFrame extends javax.swing.JFrame implements PrivilegedAction{
	AppletLauncher.EnforcerGUI m_gui;
	LatestApplicationLoader m_loader;
	URL m_url;
    Container m_container;

   	HttpURLConnection uc;   	

    PasswordAuthentication m_passwordAuthentication;
    String m_args[] = null;
    
    EnforcerFrame(String args[]){
           super();
           m_args = args;
    }
    
    public void init(String sUrl) throws Exception 
    {
		// Use the system look & feel
		try
		{
			// A failure here is only logged and the default look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e)
		{
			Log.log(e);
		}
		
		// Installed before any network access, so the downloads in load_latest_class can ask for
		// credentials.
		Authenticator.setDefault( new UserCredentialManagement(this) );
		m_url = new URL(sUrl);    	
		
		/*
		 * Loads the latest available launcher classes.  This way can update the
		 * auto launcher without doing a manual install.
		 */
		m_loader = new LatestApplicationLoader();
		// Must finish before createUIClass, which uses the class found here or falls back to the
		// built-in GUI.
		m_loader.load_latest_class(m_url);
		// Captures the frame so the anonymous Runnable can hand it to the loader.
		m_container = this;
		addWindowListener(new WindowAdapter() {
		      public void windowClosing(WindowEvent e) {
		        // Closing the window ends the whole JVM, not just this frame.
		        dispose();
		        System.exit(0);
		      }
		    });
		try {
			// init runs off the event thread here, so invokeAndWait blocks until the UI is built
			// and setSize then applies to a populated frame.
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
			    	m_loader.createUIClass(m_url,m_container);
				}
			});

		} catch (Exception ex) {
			// A failed UI build is only reported; the frame is still sized.
			System.err.println("createGUI didn't successfully complete");
			ex.printStackTrace();
			Log.log(ex);
		}
		setSize(870,395);
    }
            
	public Object run(){
		try{
			// With no arguments the index access throws and the catch exits with status 1.
			init(m_args[0]);
		}catch(Exception e ){
			e.printStackTrace();
			System.exit(1);
		}

		return this;
	}
	
	public static void main(String[] args) {
		Log.set_log_file(ApplicationOptions.get().log_file_name());
		Log.log("Starting Application Launcher frame.");
		SplashScreen.init();
		AccessController.doPrivileged(new EnforcerFrame(args));
	}
}
