package com.jalnovel.bcm.net;

import com.jalnovel.bcm.applet.AppletUtils;
import com.jalnovel.bcm.log.Log;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

public class WebBrowserLaunch {
	/**
	 * Opens the url through the applet context, the desktop browser, or the system's url opener.
	 * Returns false when none of them took it.
	 */
	public static boolean openURL(String url) {
		try {
			if (AppletUtils.get().is_an_applet()) {
				AppletUtils.get().web_launch(new URL(url));
				return true;
			}
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return true;
			}
			String[] cmd;
			if (System.getProperty("os.name").startsWith("Windows"))
				cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
			else
				cmd = new String[] { "xdg-open", url };
			Runtime.getRuntime().exec(cmd);
			return true;
		} catch(Exception e) {
			Log.log(e);
			return false;
		}
	}
}
