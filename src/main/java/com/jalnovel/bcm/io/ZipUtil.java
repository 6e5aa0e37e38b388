/*
 * Extracts a zip archive into a folder, and checks whether an archive's entries already exist
 * there. unzip reports entry counts to the supplied IoProgress and validates each entry's
 * destination with entry_file. It then creates folders as needed and copies file bodies through
 * FileMgr.copy. Errors are logged, signalled through error and returned as false.
 */
package com.jalnovel.bcm.io;

import com.jalnovel.bcm.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	public static boolean unzip(String src, String dest, IoProgress zip_progress){

		long count = 0;
		ZipFile zf = null;
		try {

			IoProgress file_progress = new IoProgress.NullProgress();
			// Only dest's parent is created here. dest itself appears through the entries' own
			// folder creation.
			if (!FileMgr.make_path_up_to_file(dest)) {
				zip_progress.error();
				return false;
			}

			zf = new ZipFile(src);
			zip_progress.length(zf.size());
			zip_progress.started();
			Enumeration e = zf.entries();
			while (e.hasMoreElements()){
				zip_progress.making_progress(count++);
				ZipEntry ze = (ZipEntry)e.nextElement();
				// Throws for an entry resolving outside dest, which ends the extraction with false
				// while files already written remain.
				File entry_target = entry_file(dest, ze.getName());
				if (!ze.isDirectory()) {
					String full_name = dest + File.separator + ze.getName();
					if (!FileMgr.make_path_up_to_file(dest + File.separator + ze.getName())) {
						// This failure is only logged; opening the output stream then throws and
						// aborts the extraction.
						Log.log("Failed to make " + full_name);
					}
					try (InputStream is = zf.getInputStream(ze); OutputStream os = new FileOutputStream(entry_target)) {
						FileMgr.copy(is, os, file_progress);
					}
				} else {
					if (!entry_target.exists()){
						if (!FileMgr.make_path(entry_target.toString())){
							Log.log("Failed to create " + entry_target.toString());
							return false;
						}
					}
				}
			}
			zf.close();
			zip_progress.finished();
			return true;
		}
		catch (Exception e){
			Log.log(e);
			zip_progress.error();
			return false;
		}
		finally {
			try {
				if (zf != null) zf.close();
			} catch (IOException e){
			}
		}


	}

	private static File entry_file(String dest, String name) throws IOException {
		// Compares canonical paths, so .. segments resolve first. With dest /out, the name
		// ../b.txt resolves to /b.txt, which lacks the /out/ prefix and is rejected.
		String base = new File(dest + File.separator).getCanonicalPath();
		File f = new File(dest + File.separator + name);
		String target = f.getCanonicalPath();
		// The trailing separator keeps a sibling such as /output from passing as inside /out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of " + dest + ": " + name);
		}
		return f;
	}

	public static String add_root(String name, String new_root){
		return new_root + File.separator + name;
	}


	public static boolean isExtracted(String src_zip_file,
			String dest_path,
			IoProgress zip_progress){

		try {

			zip_progress.started();

			if (!FileMgr.exists(dest_path)){
				zip_progress.error();
				return false;
			}
			
			ZipFile zf;
			zf = new ZipFile(src_zip_file);
			int count = 0;
			Enumeration e = zf.entries();
			zip_progress.length(zf.size());
			while (e.hasMoreElements()){
				zip_progress.making_progress(count++);
 				ZipEntry ze = (ZipEntry)e.nextElement();
				// Only the existence of each entry's path is checked, not its size or contents,
				// and the first missing one yields false.
				if (FileMgr.exists(add_root(ze.getName(), dest_path))){
					continue;
				}
				zf.close();
				zip_progress.error();
				return false;
			}
			zf.close();
			zip_progress.finished();
			return true;
		} catch (Exception e){
			Log.log(e);
			zip_progress.error();
		}
		return false;
	}

}
