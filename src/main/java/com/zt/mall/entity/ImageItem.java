package com.zt.mall.entity;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片
 */
public class ImageItem {

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	private Bitmap bitmap;
	public boolean isSelected = false;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
