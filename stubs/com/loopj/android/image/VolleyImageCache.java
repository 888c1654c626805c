/*
 * Keeps decoded bitmaps by url in one process-wide LRU cache whose cap is an eighth of the app's
 * memory class, counted in bitmap bytes (a 64 MB class gives 8 MB).
 */
package com.loopj.android.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/** Replacement for the image cache beside SmartImageView: one Volley image cache in memory for the app. */
public class VolleyImageCache implements ImageCache {
	private static VolleyImageCache instance;
	private LruCache<String, Bitmap> cache;

	private VolleyImageCache(Context context) {
		int mb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		cache = new LruCache<String, Bitmap>(mb * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized VolleyImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyImageCache(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
