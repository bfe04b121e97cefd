/*
 * Builds three image display styles that differ only in their placeholders; the failure image also
 * stands in for a null or empty image address.
 */
package com.telnono.education.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telnono.education.R;

/**
 * Universal Image Loader display options: placeholders while loading and on failure, cached in
 * memory and on disk.
 */
public class Options {

	/** Thumbnails of news rows and the drawer avatar. */
	public static DisplayImageOptions getListOptions() {
		return build(R.drawable.photo_loading_album, R.drawable.photo_loading_album_failure);
	}

	/** Large pictures of gallery rows. */
	public static DisplayImageOptions getImageOptions() {
		return build(R.drawable.xsearch_loading, R.drawable.photo_loading_album_failure);
	}

	/** Avatars of comments and of the profile. */
	public static DisplayImageOptions getCommentOptions() {
		// Avatars use the user icon for loading and for failure alike, so a missing photo looks
		// like the default avatar.
		return build(R.drawable.top_user_icon, R.drawable.top_user_icon);
	}

	/**
	 * A new options object is built on each call; both caches are on, so repeated images come from
	 * memory or disk.
	 */
	private static DisplayImageOptions build(int loading, int failed) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loading)
				.showImageForEmptyUri(failed).showImageOnFail(failed)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
