// Stand-in for the Alibaba trade SDK's CommonUtils: runs the task at once and reports failures.
package com.alibaba.sdk.android.util;

import android.app.Activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public class CommonUtils {

	public static void startInitWaitTask(Activity activity, TradeProcessCallback callback, Runnable task, String action) {
		task.run();
	}

	public static void onFailure(TradeProcessCallback callback, ResultCode resultCode) {
		callback.onFailure(resultCode.code, resultCode.message);
	}
}
