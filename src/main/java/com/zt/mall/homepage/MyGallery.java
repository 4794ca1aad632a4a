/*
 * Gallery subclass that only passes on the inflation constructor, so layouts can declare it.
 */
package com.zt.mall.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页画廊
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
