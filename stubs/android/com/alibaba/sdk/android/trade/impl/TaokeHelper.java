// Stand-in for the Alibaba trade SDK's TaokeHelper: keeps the id of the last item it was given.
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.trade.model.TaokeParams;

public class TaokeHelper {

	public static Long lastItemId;

	public static void applyTaokeParams(Long itemId, TaokeParams taokeParams) {
		lastItemId = itemId;
	}
}
