/*
 * File-system helpers. Most report failure by logging and returning false, while the stream copies
 * call the IoProgress error callback and rethrow. Copying by name creates the target's parent
 * folders and then streams the bytes. make_path builds a folder chain from the outermost ancestor
 * down.
 */
package com.jalnovel.bcm.io;

import com.jalnovel.bcm.log.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class FileMgr {

	public static boolean exists(String name){
		File f = new File(name);
		return f.exists();
	}
	
	public static boolean prune(String path){

		try {
			// Commons IO removes the folder and everything under it, and any exception becomes
			// false.
			FileUtils.deleteDirectory(new File(path));
			return true;
		} catch (Exception e){
			Log.log("Failed to remove the following path: " + path);
			Log.log(e);
			return false;
		}
	}

	public static boolean copy(String in_file, String out_file, IoProgress fp){
		try {

			if (!make_path_up_to_file(out_file)) {
				Log.log("Failed to create path to " + out_file);
				return false;
			}

			try (FileInputStream is = new FileInputStream(in_file); FileOutputStream os = new FileOutputStream(out_file)) {
				copy(is, os, fp);
			}
			return true;

		} catch (Exception e){
			Log.log("Failed to copy files " + in_file + " to " + out_file);
			Log.log(e);
			return false;
		} 			
	}

	public static void copy(InputStream is, OutputStream os, IoProgress fp) throws Exception{

		try {
			DataInputStream in = new DataInputStream(is);
			DataOutputStream out = new DataOutputStream(os);
	
			fp.started();
			
			// Data moves in 128 KiB chunks, and making_progress gets the running byte total, e.g.
			// 131072 then 262144 for a 256 KiB file when each read fills the buffer.
			byte[] buff = new byte[128*1024];
			int cnt = 0;
			int total = 0;
			while ((cnt = in.read(buff)) != -1){
				total += cnt;
				out.write(buff, 0, cnt);
				fp.making_progress(total);
			}
			// The streams passed in are closed here on success, so callers cannot reuse them.
			in.close();
			out.close();
			buff = null;
			in = null;
			out = null;
			fp.finished();
		}
		catch (Exception e){
			fp.error();
			throw e;
		}
	}

	public static String copy_to_string(InputStream is, IoProgress fp) throws Exception{
		String out_string = new String();

		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			
			fp.started();
			int cnt = 0;
			String s;
			while (true){
				s = in.readLine();
				if (s == null){
					break;
				}
				// readLine drops each line terminator and "\n" is appended instead. CRLF input
				// therefore comes back as LF, and a final newline is added even if the source
				// lacked one. Progress counts lines.
				out_string += s;
				out_string += "\n";
				++cnt;
				fp.making_progress(cnt);
			}

			in.close();
			fp.finished();
			return out_string;
		}
		catch (Exception e){
			fp.error();
			throw e;
		}
	}

	public static String copy_to_string(String filename, IoProgress fp) throws Exception{
		
		String ret = new String();
		try {
			// File.length gives 0 for a missing file, which then fails when FileInputStream opens
			// it.
			fp.length((new File(filename)).length());
			try (InputStream is = new FileInputStream((new File(filename)))) {
				ret = copy_to_string(is, fp);
			}
		}
		catch (Exception e){
			throw e;
		}
		
		return ret;
		
	}

	public static boolean make_path_up_to_file(String file_or_dir_name){
		File f = new File(file_or_dir_name);
		if (f.getParent() != null){
			return make_path(f.getParent());
		}
		return true;
	}
	
	public static boolean make_path(String dir){

		File f = new File(dir);
		Vector v = new Vector();
		v.add(dir);

		// Collects dir and every ancestor, so a/b/c yields a/b/c, a/b and a.
		while (true){
			String parent = f.getParent();
			if (parent != null){
				v.add(parent);
				f = new File(parent);
			} else {
				break;
			}
		}

		int mx = v.size();
		// Walks from the outermost ancestor inward so each mkdir has its parent. Existing levels
		// are skipped, and the first failed mkdir returns false.
		for (int ix = mx-1; ix >= 0; --ix){
			String path = (String) v.elementAt(ix);
			f = new File(path);
			if (!f.exists()){
				if (!f.mkdir()){
					Log.log("Failed to create path " + f.toString());
					return false;
				}
			}
		}
		return true;
	}

}
