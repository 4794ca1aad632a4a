/*
 * Shows remote images in ImageViews, taking them from an in-memory LRU cache when possible and
 * otherwise downloading them on a new thread. DisplayImage records the requested URL for the view
 * before anything else. The download posts its result to the main thread, which sets the image
 * only if that view still wants the same URL.
 */
package com.zt.mall.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 异步加载图片(内存缓存)
 */
public class ImageLoader {

	/**
	 * Each loader has its own cache, so separate instances share no images.
	 */
	private VollyBitMapCache memoryCache = new VollyBitMapCache();
	// 每个ImageView最后要显示的url, 复用的行不会显示旧图
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (!isLoadOnlyFromCache) {
			queuePhoto(url, imageView);
		}
	}

	private void queuePhoto(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				// Failed downloads are not cached, so the next request for the URL tries again.
				if (bmp == null) {
					return;
				}
				memoryCache.putBitmap(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 30-second connect and read timeouts; any exception, or a stream that does not
			// decode, yields null.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
