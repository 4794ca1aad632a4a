// Stand-in for the Alibaba trade SDK's TaokeHelper: keeps the taoke params of the last item.
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.trade.model.TaokeParams;

public class TaokeHelper {

	public static Long lastItemId;
	public static TaokeParams lastTaokeParams;

	public static void applyTaokeParams(Long itemId, TaokeParams taokeParams) {
		lastItemId = itemId;
		lastTaokeParams = taokeParams;
	}
}
