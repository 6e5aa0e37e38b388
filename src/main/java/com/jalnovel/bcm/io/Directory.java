/*
 * Lists and mirrors directory trees. list gathers subdirectories, optionally recursively, and
 * listFiles gathers plain files. change_root maps a path under one root to the same relative path
 * under another. duplicate uses these to recreate the source's folder tree under dest and then
 * copy every file. When something in the way blocks a folder or file it calls a
 * DulicateErrorHandler, and it aborts with an exception if the handler returns false.
 */
package com.jalnovel.bcm.io;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Vector;

public class Directory {

	/**
	 * Returns only the immediate subdirectories. A non-directory or unreadable path yields an
	 * empty Vector.
	 */
	public static Vector list(File path){
		Vector v = new Vector();
		if (path.isDirectory()){
			try {
		        
		        File[] dirs = path.listFiles(
		                new FileFilter() {
		                    public boolean accept(File f) {
		                        return f.isDirectory();
		                    }});
		        if (dirs == null) return v;
		        for (int ix= 0; ix < dirs.length; ++ix){
		        	v.add(dirs[ix]);
		        }
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return v;
	}
	
	
	public static Vector<File> listFiles(File path){
		Vector<File> v = new Vector<File>();
		if (path.isDirectory()){
			try {
		        
		        File[] files = path.listFiles(
		                new FileFilter() {
		                    public boolean accept(File f) {
		                        return f.isFile();
		                    }});
		        if (files == null) return v;
		        for (int ix= 0; ix < files.length; ++ix){
		        	v.add(files[ix]);
		        }
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return v;
	}


	public static Vector list(File path, boolean recurse){
		Vector v = list(path);
		if (recurse){
			int mx = v.size();
			// mx is fixed before appending, so only the direct children are expanded, since each
			// child's own call already returned its whole subtree. Parents therefore always come
			// before their descendants, which the single-level mkdir in duplicate_paths relies on.
			for (int ix = 0; ix < mx; ++ix){
				Vector sub_dirs = list((File) v.elementAt(ix), true);
				int m = sub_dirs.size();
				for (int i = 0; i < m; ++i){
					v.add((File) sub_dirs.elementAt(i));
				}
			}
		}
		return v;
	}
	
	public static String get_non_root_component(File src, File root){
		String f = src.getPath();
		String r = root.getPath() + File.separator;

		// Strips the root plus one separator, so src /a/b/c.txt with root /a gives b/c.txt. src
		// must lie under root and be written in the same path form.
		return f.substring(r.length(), f.length());
	}
	
	public static File change_root(File src, File root, File new_root){
		String non_root = get_non_root_component(src, root);
		return new File(new_root.getPath() + File.separator + non_root);
	}

	public static Vector change_root(Vector src, File root, File new_root){
		
		Vector dest = new Vector();
		
		Iterator it = src.iterator();
		
		while (it.hasNext()){
			File f = (File) it.next();
			dest.add(change_root(f, root, new_root));
		}
		return dest;
	}

	
	public static class DefaultDuplicateHandler implements  DulicateErrorHandler {

		public boolean error_occured(File problem_file, int error_code) {
			// Moves the blocking entry aside by appending _error to its name. The rename result
			// tells the caller whether to carry on.
			return problem_file.renameTo(new File(problem_file.getPath() + "_error"));
		}
	}
	
	public static interface DulicateErrorHandler {


	public static final int  NOT_A_FOLDER = 1;
	public static final int  NOT_A_FILE = 2;
	public static final int  FILE_READ_ONLY = 3;	
	/**
	 * Return true to let the copy proceed after dealing with the entry, or false to abort.
	 */
	boolean error_occured(File f, int error_code);

	}
	
	
	public static void duplicate_paths(File dest, File src, DulicateErrorHandler errorHandler) throws Exception {
		Vector src_tree = list(src, true);
		src_tree = change_root(src_tree, src, dest);
		int mx = src_tree.size();
		for(int ix = 0; ix < mx; ++ix){
			File f = (File) src_tree.elementAt(ix);
			if (f.exists()){
				// An existing folder is reused. Anything else at that path goes to the handler,
				// which must move it away for the mkdir below to succeed.
				if (f.isDirectory()) continue;
				boolean retry = errorHandler.error_occured(f,DulicateErrorHandler.NOT_A_FOLDER);
				if (!retry){
					throw new Exception("Failed to duplicate files");
				}
			}
			
			// mkdir creates one level only, so dest itself must already exist and parents must be
			// made before their children.
			if (!f.mkdir()){
				throw new Exception("Failed to create dir " + f.getPath());
			}
		}
	}

	public static void duplicate_files(File dest, File src, DulicateErrorHandler errorHandler) throws Exception {
		Vector src_tree = list(src, true);
		// Adding src itself covers the files directly inside it, not just those in subfolders.
		src_tree.add(src);	/*the files directly inside src too*/
		int m = src_tree.size();

		for (int i = 0; i < m; ++i){
			
			File file_dir = (File) src_tree.elementAt(i);
			Vector files = listFiles(file_dir);

			int mx = files.size();

			for (int ix = 0; ix < mx; ++ix){
				File source = (File) files.elementAt(ix);
				File target = change_root(source, src, dest);

				if (target.exists()){
					// a writable file is overwritten; anything else is an error
					// in the basic file system, lets notify someone.
					boolean retry = true;
					if (!target.isFile()){
						retry =errorHandler.error_occured(target, DulicateErrorHandler.NOT_A_FILE 
								);
					} else if (!target.canWrite()){
						retry = errorHandler.error_occured(target, 
								DulicateErrorHandler.FILE_READ_ONLY
								);
					}

					if (!retry){
						throw new Exception("Failed to copy " + target.getPath() + " due to retryable error");
					}
				}
				
				// ok target seems to be a file, do the copy.
				if (!FileMgr.copy(source.getPath(), target.getPath(), new IoProgress.NullProgress())){
					// FileMgr.copy creates any missing parent folders and overwrites the target.
					throw new Exception("Failed to copy file " + target.getPath());
				}
			}
		}
	}


	public static void duplicate(File dest, File src, DulicateErrorHandler errorHandler) throws Exception{
		duplicate_paths(dest, src, errorHandler);
		// Folders are made first, so the file pass finds its target directories in place.
		duplicate_files(dest, src, errorHandler);
	}
}
