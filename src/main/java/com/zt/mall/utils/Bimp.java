/*
 * Holds the currently selected images in one static list that every screen in the process shares.
 */
package com.zt.mall.utils;

import java.util.ArrayList;

import com.zt.mall.entity.ImageItem;

/**
 * 已选择的图片
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
