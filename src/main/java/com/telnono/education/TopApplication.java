/*
 * Sets up the shared ImageLoader once per process, before any screen runs, with an unbounded disk
 * cache in an app-specific folder named Topeducationnews/Cache.
 */
package com.telnono.education;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Starts the image loader that the screens and adapters use; its disk cache is the folder that the
 * drawer's "clear cache" empties.
 */
public class TopApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(this, "Topeducationnews/Cache")))
				.build();
		// The library loads no images until the singleton has a configuration, so this must run
		// before any display call.
		ImageLoader.getInstance().init(config);
	}
}
