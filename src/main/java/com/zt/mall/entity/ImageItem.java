/*
 * Wraps one bitmap. ReleasePic stores each chosen image this way in the shared selection list.
 */
package com.zt.mall.entity;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片
 */
public class ImageItem {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
