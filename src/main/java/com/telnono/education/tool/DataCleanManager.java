/*
 * Empties a folder recursively, depth first, and leaves the folder itself in place.
 */
package com.telnono.education.tool;

import java.io.File;

public class DataCleanManager {

	/**
	 * Deletes everything inside the folder at path; the folder itself stays.
	 */
	public static void cleanCustomCache(String path) {
		deleteContents(new File(path));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subfolders are emptied first because File.delete fails on a folder that is not
			// empty; failed deletes are ignored.
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}
}
