// Stand-in for the Alibaba trade SDK's GlobalTradeConfig: the item page is on the app's server.
package com.alibaba.sdk.android.globaltrade.config;

public class GlobalTradeConfig {

	// 商品id, 编码后的参数
	public static String itemDetailUrlFormat = "http://api.shop.example/goods.html?itemId=%s&%s";
}
