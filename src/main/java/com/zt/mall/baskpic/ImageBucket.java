/*
 * Holds a bucket name, its image items and a count.
 */
package com.zt.mall.baskpic;

import com.zt.mall.entity.ImageItem;

import java.util.List;

/** 
 * 封装图片信息
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
