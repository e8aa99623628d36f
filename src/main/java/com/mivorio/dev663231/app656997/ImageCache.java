/*
 * A lazily created singleton wraps one LruCache that is sized in kilobytes. get looks an asset
 * path up and starts the caller's ImageLoadTask on a miss. That task later calls put from its
 * Glide callback, so the next get for the same path hits.
 */
package com.mivorio.dev663231.app656997;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One app-wide memory cache of decoded asset images, keyed by asset path. A miss starts the given
 * load task, which puts the image here when it is decoded.
 */
public class ImageCache {

	/**
	 * Created on the first getInstance and kept for the whole process.
	 */
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache() {
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Each entry weighs its bitmap's byte count in whole kilobytes, so images under 1
				// KB count as 0.
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	/**
	 * The context is unused. The method is synchronized so that two first callers cannot create
	 * two caches.
	 */
	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public BitmapDrawable get(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(assetPath);
		// A miss returns null at once and leaves the image to the task's callback. With a null
		// task the call is only a lookup.
		if (drawable == null && task != null) {
			task.start();
		}
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		cache.put(assetPath, drawable);
	}
}
