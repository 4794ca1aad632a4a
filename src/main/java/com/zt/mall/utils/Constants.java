/*
 * Holds shared constants: a developer-mode flag and server base URLs; each page URL ends with its
 * id parameter name, so callers append the id value.
 */
package com.zt.mall.utils;

public class Constants {
	public static class Config {
		
		public static final boolean DEVELOPER_MODE = false;
	}
	public static final String url_basic="http://api.shop.example/";
	/**
	 * Unlike url_basic, this base has no trailing slash.
	 */
	public static final String url_pic="http://api.shop.example";
	// 跳转商品详情
	public static final String SHOP_URL = "http://api.shop.example/goods.html"
			+ "?" + "goodsId=";
	// 新闻URL
	public static final String NEWS_URL = "http://api.shop.example/news.html"
			+ "?" + "newsId=";
	// 百科URL
	public static final String BAIKE_URL = "http://api.shop.example/lore.html"
			+ "?" + "loreId=";
	// 校信信息URL
	public static final String XIAOXIN_URL = "http://api.shop.example/filial.html"
			+ "?" + "filialId=";

}
