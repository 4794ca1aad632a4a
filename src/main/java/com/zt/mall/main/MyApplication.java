/*
 * Application subclass that keeps the application context in a static field, so the static
 * initImageLoader can build its configuration. getMap hands out a new, empty parameter map for
 * each request.
 */
package com.zt.mall.main;

import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 全局类
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set when the process starts. initImageLoader needs it to be set before it is called.
		context = getApplicationContext();
	}

	/**
	 * 请求的公共参数, 每次返回新的map, 调用者再加入自己的参数
	 */
	public Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		return map;
	}

	/**
	 * 初始化图片加载(只初始化一次)
	 */
	public static void initImageLoader() {
		// The isInited guard makes repeated calls from each activity harmless. Loads run below
		// normal thread priority, newest first, and keep only one size of each image in memory.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}
}
