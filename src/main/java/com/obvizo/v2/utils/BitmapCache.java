package com.obvizo.v2.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by name and requested size, holding at most a share of
 * the VM's memory.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> mMemoryCache;

	public static class ImageCacheParams {
		private float mMemCacheSizePercent = 0.1f;

		public ImageCacheParams() {
		}

		public void setMemCacheSizePercent(float pPercent) {
			mMemCacheSizePercent = pPercent;
		}
	}

	public BitmapCache(ImageCacheParams pParams) {
		// In kilobytes: a 256 MB heap with 0.1 gives about 26214 KB.
		int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 * pParams.mMemCacheSizePercent);
		// At least 1, as LruCache refuses a size of 0 or less.
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, kilobytes)) {
			@Override
			protected int sizeOf(String pKey, Bitmap pBitmap) {
				// At least 1 KB, so bitmaps under 1 KB still count toward the limit.
				return Math.max(1, pBitmap.getByteCount() / 1024);
			}
		};
	}

	private static String key(String pName, int pWidth, int pHeight) {
		// The size is part of the key, so one image decoded at two sizes is stored as two entries.
		return pName + "_" + pWidth + "x" + pHeight;
	}

	public Bitmap getBitmapFromMemCache(String pName, int pWidth, int pHeight) {
		return mMemoryCache.get(key(pName, pWidth, pHeight));
	}

	/**
	 * A null bitmap is not kept.
	 */
	public void addBitmapToCache(String pName, Bitmap pBitmap, int pWidth, int pHeight) {
		// Null names and null bitmaps are ignored, since LruCache refuses null keys and values.
		if (pName != null && pBitmap != null)
			mMemoryCache.put(key(pName, pWidth, pHeight), pBitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
