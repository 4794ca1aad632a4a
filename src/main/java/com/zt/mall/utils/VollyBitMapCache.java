/*
 * In-memory bitmap cache keyed by URL and limited by byte size; it implements Volley's ImageCache.
 */
package com.zt.mall.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片内存缓存
 */
public class VollyBitMapCache implements ImageCache {

	private LruCache<String, Bitmap> mCache;

	public VollyBitMapCache() {
		// 10 MiB is 10485760 bytes. sizeOf counts bytes, so a 100x100 ARGB_8888 bitmap costs 400 x
		// 100 = 40000, and the least recently used entries are evicted once the total passes the
		// limit.
		int maxSize = 10 * 1024 * 1024;
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
