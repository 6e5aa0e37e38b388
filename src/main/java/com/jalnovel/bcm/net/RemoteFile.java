/*
 * Static helpers that move data over URL connections, reporting progress and failure through an
 * IoProgress and logging errors through Log. download saves a URL's content to a file,
 * download_to_string returns it as a string, and upload sends a local file with HTTP PUT. On
 * failure they return false or an empty string instead of throwing.
 */
package com.jalnovel.bcm.net;

import com.jalnovel.bcm.io.FileMgr;
import com.jalnovel.bcm.io.IoProgress;
import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFile {
	public static boolean download(URL src, String dest, IoProgress fp) {
		try {
			File output_file = new File(dest);
			URLConnection uc = src.openConnection();
			try (InputStream is = uc.getInputStream(); OutputStream os = new FileOutputStream(output_file)) {
				// getContentLength is -1 when the server gives no length, and that value is passed
				// on unchanged.
				fp.length(uc.getContentLength());
				FileMgr.copy(is, os, fp);
			}
			return true;
		} catch(Exception e) {
			Log.log(e);
			Log.log("Failed to download " + src.toString() + " to " + dest);
			fp.error();
			return false;
		}
	}
	

	public static boolean upload(URL dest, String src, IoProgress fp) {
		try {
			File input_file = new File(src);
			
			HttpURLConnection uc = (HttpURLConnection)dest.openConnection();
			uc.setDoOutput(true);
			uc.setRequestMethod("PUT");

			try (OutputStream os = uc.getOutputStream(); InputStream is = new FileInputStream(input_file)) {
				fp.length(input_file.length());
				FileMgr.copy(is, os, fp);
			}
			// Accepts 200, 201, 202 and 204 as success; any other status is logged with its
			// message.
			if  (uc.getResponseCode() == 202 || uc.getResponseCode() == 201 || uc.getResponseCode() == 200 || uc.getResponseCode() == 204)
				return true;
			else {
				Log.log("Failed to upload file " + input_file.getPath());
				Log.log(uc.getResponseMessage());
				return false;
			}
		} catch(Exception e) {
			Log.log(e);
			Log.log("Failed to download " + src.toString() + " to " + dest);
			fp.error();
			return false;
		}
	}
	
	public static String download_to_string(URL src, IoProgress fp) {
		String ret = new String();
		try {
			InputStream is   = src.openStream();
			ret = FileMgr.copy_to_string(is, fp);
			is.close();
		} catch(Exception e) {
			Log.log(e);
			Log.log("Failed to download " + src.toString());
			fp.error();
		}
		return ret;
	}
}
