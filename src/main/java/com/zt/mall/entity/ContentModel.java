package com.zt.mall.entity;

/**
 * 侧滑菜单列表项
 */
public class ContentModel {

	private int imageView;
	private String text;

	public ContentModel(int imageView, String text) {
		this.imageView = imageView;
		this.text = text;
	}

	public int getImageView() {
		return imageView;
	}

	public String getText() {
		return text;
	}
}
