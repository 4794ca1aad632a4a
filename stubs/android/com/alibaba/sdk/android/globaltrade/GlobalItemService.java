// Stand-in for the Alibaba trade SDK's GlobalItemService: opens an item's page.
package com.alibaba.sdk.android.globaltrade;

import java.util.Map;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.webview.UiSettings;

public interface GlobalItemService {

	void showItemDetailByItemId(Activity activity, TradeProcessCallback callback, UiSettings uiSettings, long itemId, int openMode, Map<String, String> extParams);

	void showItemDetailByOpenItemId(Activity activity, TradeProcessCallback callback, UiSettings uiSettings, String openItemId, int openMode, Map<String, String> extParams);

	void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, UiSettings uiSettings, long itemId, int openMode, Map<String, String> extParams, TaokeParams taokeParams);

	void showTaokeItemDetailByOpenItemId(Activity activity, TradeProcessCallback callback, UiSettings uiSettings, String openItemId, int openMode, Map<String, String> extParams, TaokeParams taokeParams);
}
