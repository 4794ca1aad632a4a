// Stand-in for the Alibaba trade SDK's ItemHelper: opens item pages; knows only registered open ids.
package com.alibaba.sdk.android.trade.item;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.util.CommonUtils;

public class ItemHelper {

	private static Map<String, Long> itemIds = new HashMap<String, Long>();

	public static void register(String openItemId, long itemId) {
		itemIds.put(openItemId, Long.valueOf(itemId));
	}

	public static void showItemPage(Activity activity, TradeProcessCallback callback, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		callback.onPaySuccess(url);
	}

	public static Long toItemId(String openItemId, TradeProcessCallback callback) {
		Long itemId = itemIds.get(openItemId);
		if (itemId == null) {
			CommonUtils.onFailure(callback, ResultCode.create(14, "openItemId"));
		}
		return itemId;
	}
}
