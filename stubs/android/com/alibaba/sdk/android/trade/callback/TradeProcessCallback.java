// Stand-in for the Alibaba trade SDK's TradeProcessCallback.
package com.alibaba.sdk.android.trade.callback;

public interface TradeProcessCallback {

	// 商品页已打开
	void onPaySuccess(String url);

	void onFailure(int code, String msg);
}
