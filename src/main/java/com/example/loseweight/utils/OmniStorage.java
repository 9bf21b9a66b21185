/*
 * Picks a folder for app files, trying the public Downloads folder, then the app's external files
 * folder, then internal storage. checkFileOkForStorage decides each step: an existing path must be
 * a directory, and a missing one must be creatable. getPublicStorage returns the folder itself,
 * getPublicStorageFile a file inside it, and getPublicFileOutputStream opens a stream, using
 * openFileOutput when the folder is the internal files folder.
 */
package com.example.loseweight.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class OmniStorage {
	private static final String TAG = "OmniStorage";

	public static File getPublicStorage(String desiredDirName, Context context)
			throws FileNotFoundException {
		File file = null;

		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		// When Downloads is null the external files folder is not tried and the code goes straight
		// to internal storage.
		if (file != null) {
			file = new File(file, desiredDirName);
			if (checkFileOkForStorage(file)) {

				return file;
			}else{
				
				file = context.getExternalFilesDir(null);
				if (file != null) {
					file = new File(file, desiredDirName);
					if (checkFileOkForStorage(file)) {

						return file;
					}
				}
			}
		}
		try {
			// In the internal fallback an empty file named after the requested folder is created,
			// but the files folder itself is returned, not a subfolder.
			FileOutputStream fos = context.openFileOutput(desiredDirName,
					Context.MODE_PRIVATE);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return context.getFilesDir();
	}

	public static File getPublicStorageFile(String desiredDirName,
			String fileName, Context context) {
		File file = null;
		// Try getting the public downloads folder...
		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

		if (file != null) {
			// Go to sub-dir...
			File subDir = new File(file, desiredDirName);
			if (checkFileOkForStorage(subDir)) {
				
				return new File(subDir, fileName);
			}else{
				
				file = context.getExternalFilesDir(null);
				subDir = new File(file, desiredDirName);

				if (checkFileOkForStorage(subDir)) {
					
					return new File(subDir, fileName);
				}
			}
		}
		
		// The internal fallback puts the file straight in the files folder, with no subfolder, and
		// creates it empty first.
		File tempFile = context.getFilesDir();
		try {
			// Readable, not writable, by others: the package installer reads downloaded apks from here.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			fos.close();
		} catch (IOException e){}
		return new File(tempFile, fileName);
	}

	public static FileOutputStream getPublicFileOutputStream(File dir,
			String filename, Context context) throws FileNotFoundException {
		// If the dir points to the Context.getFilesDir(), then use it
			File filesDir = context.getFilesDir();
			// Any other folder gets a plain FileOutputStream on dir/filename.
			if (dir.equals(filesDir)) {
				return context.openFileOutput(filename,
						Context.MODE_PRIVATE);
			}
		return new FileOutputStream(new File(dir, filename));
	}

	public static boolean checkFileOkForStorage(File file) {
		if (file != null) {
			if (file.exists()) {
				// A plain file at the path fails the check; mkdirs also creates missing parents,
				// and a false result sends the caller to the next option.
				return file.isDirectory() ? true : false;
			} else {
				return file.mkdirs();
			}
		}
		return false;
	}
}
