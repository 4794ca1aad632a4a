/*
 * Holds one side-menu entry: a drawable resource id and its label, both fixed at construction and
 * read by ContentAdapter.
 */
package com.zt.mall.entity;

/**
 * 侧滑菜单列表项
 */
public class ContentModel {

	private int imageResId;
	private String text;

	public ContentModel(int imageResId, String text) {
		this.imageResId = imageResId;
		this.text = text;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getText() {
		return text;
	}
}
