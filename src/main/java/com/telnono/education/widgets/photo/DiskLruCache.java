/*
 * Chooses and checks a thumbnail cache folder; the object only records the folder and its size
 * limit.
 */
package com.telnono.education.widgets.photo;

import android.content.Context;

import java.io.File;

/**
 * A cache folder for decoded thumbnails, opened only when it can hold maxByteSize.
 */
public class DiskLruCache {
	private final File mCacheDir;
	private final long mMaxByteSize;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxByteSize = maxByteSize;
	}

	/** uniqueName under the external cache folder when storage is mounted, else the internal one. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// getExternalCacheDir can return null even when storage is mounted, so the internal cache
		// folder is the fallback.
		File external = ImageUtil.ExistSd() ? context.getExternalCacheDir() : null;
		return new File(external != null ? external : context.getCacheDir(), uniqueName);
	}

	/** Creates the folder if needed; null when it is not writable or lacks the space. */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		// The result of mkdirs is not checked; the isDirectory test below catches a failed create.
		cacheDir.mkdirs();
		// Usable space must be strictly greater than maxByteSize: a 10 MB limit needs more than 10
		// MB free.
		if (cacheDir.isDirectory() && cacheDir.canWrite() && cacheDir.getUsableSpace() > maxByteSize) {
			return new DiskLruCache(cacheDir, maxByteSize);
		}
		return null;
	}
}
