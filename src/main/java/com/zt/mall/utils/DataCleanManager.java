/*
 * Empties the app's internal cache directory by deleting each of its direct entries.
 */
package com.zt.mall.utils;

import java.io.File;

import android.content.Context;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * Only top-level entries are deleted. File.delete fails on a non-empty subdirectory, so such
	 * folders remain. A missing directory is ignored.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
}
