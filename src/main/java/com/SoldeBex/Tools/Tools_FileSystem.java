/*
 * Wraps java.io.File and java.nio.file.Files for existence checks, folder creation, recursive
 * delete and copy, and sorted listings. Most methods catch and log exceptions, returning false,
 * null or an empty list instead of throwing.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File and folder helpers. A folder path returned here ends with the file separator.
 */
public class Tools_FileSystem {

	public static boolean exists_file(String aPath) {
		try {
			return aPath != null && new File(aPath).isFile();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public static boolean exists_path(String aPath) {
		try {
			return aPath != null && new File(aPath).isDirectory();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public static String confirmSubDirectoryExists(String aParent, String aName) {
		try {
			if (aParent == null || aParent.isEmpty())
				return null;
			// A null name yields the parent folder itself, which is still created if it is absent.
			File dir = new File(aParent, aName == null ? "" : aName);
			if (!dir.isDirectory())
				dir.mkdirs();
			// The separator is appended so that callers can concatenate a file name directly.
			return dir.getPath() + File.separator;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static String convertToUnixFileName(String aPath) {
		if (aPath == null)
			return null;
		return aPath.replace('\\', '/');
	}

	public static String getObjectName(String aPath) {
		if (aPath == null)
			return null;
		// Gives the last path element, e.g. "data/line1.sgy" gives "line1.sgy".
		return new File(aPath).getName();
	}

	public static void deleteFile(String aPath) {
		try {
			if (aPath != null)
				new File(aPath).delete();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void deletePathIfExists(String aPath) {
		try {
			if (aPath != null)
				delete(new File(aPath));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static void delete(File aFile) {
		// listFiles returns null for a plain file, which ends the recursion. Children go first
		// because a folder must be empty before it can be deleted.
		File[] children = aFile.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		aFile.delete();
	}

	public static void copySubdirectory(String aFrom, String aTo, String aExcludedName) {
		try {
			copy(new File(aFrom), new File(aTo), aExcludedName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static void copy(File aFrom, File aTo, String aExcludedName) throws Exception {
		// The name is checked at every level, the starting one included, against files and folders
		// alike, so a matching item is skipped together with all its content.
		if (aExcludedName != null && !aExcludedName.isEmpty() && aFrom.getName().equals(aExcludedName))
			return;
		if (aFrom.isDirectory()) {
			aTo.mkdirs();
			File[] children = aFrom.listFiles();
			if (children != null)
				for (File child : children)
					copy(child, new File(aTo, child.getName()), aExcludedName);
		} else {
			// Existing target files are overwritten.
			Files.copy(aFrom.toPath(), aTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static ArrayList<String> files(String aPath, boolean aFullPath) {
		return files(aPath, aFullPath, false);
	}

	public static ArrayList<String> files(String aPath, boolean aFullPath, boolean aHidden) {
		return list(aPath, aFullPath, aHidden, false);
	}

	public static ArrayList<String> subdirectories(String aPath, boolean aFullPath) {
		return list(aPath, aFullPath, false, true);
	}

	private static ArrayList<String> list(String aPath, boolean aFullPath, boolean aHidden, boolean aDirectories) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// A null path throws inside the try and yields an empty list; a missing or unreadable
			// folder gives null children and also an empty list.
			File[] children = new File(aPath).listFiles();
			if (children == null)
				return names;
			// Sorted in File's path order so that the results come out in a stable order.
			Arrays.sort(children);
			for (File child : children) {
				// Keeps only folders or only files, as aDirectories asks. Hidden items are dropped
				// unless aHidden is set, and subdirectories never asks for them.
				if (child.isDirectory() != aDirectories || (!aHidden && child.isHidden()))
					continue;
				names.add(aFullPath ? child.getPath() : child.getName());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return names;
	}
}
