/*
 * Opens an item detail page for four kinds of request: by numeric item id or by open item id, each
 * with or without Taoke parameters. Each public method checks the arguments it needs. When one is
 * missing, it reports a failure with result code 14 to the callback, naming the parameters
 * involved. Otherwise it hands a task object to CommonUtils.startInitWaitTask, together with the
 * callback and an api name. When a task runs, it turns the id into a URL with buildItemDetailUrl,
 * applies Taoke parameters where it has them, and opens the page with ItemHelper.showItemPage.
 */
package com.alibaba.sdk.android.globaltrade.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.globaltrade.GlobalItemService;
import com.alibaba.sdk.android.globaltrade.config.GlobalTradeConfig;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.util.HttpHelper;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.Map;

public final class ItemDetailServiceImpl implements GlobalItemService {
    // Builds the detail page URL from the item id and the encoded extra parameters
    static String buildItemDetailUrl(long itemId, Map extParams) {
        // A null map becomes an empty query rather than an error, so callers may pass no extra
        // parameters.
        String query = extParams != null ? HttpHelper.encodeRequest(extParams) : "";
        // String.format gets the boxed item id as its first argument and the encoded query as its
        // second, so GlobalTradeConfig.itemDetailUrlFormat must consume them in that order.
        return String.format(GlobalTradeConfig.itemDetailUrlFormat, Long.valueOf(itemId), query);
    }

    @Override
    public final void showItemDetailByItemId(Activity activity, TradeProcessCallback tradeProcessCallback, UiSettings uiSettings, long itemId, int openMode, Map<String, String> extParams) {
        // This path does no argument check of its own; the task goes straight to startInitWaitTask
        // under "api_global_showItemDetail".
        CommonUtils.startInitWaitTask(activity, tradeProcessCallback, new ItemDetailTask(this, tradeProcessCallback, openMode, itemId, extParams, activity), "api_global_showItemDetail");
    }

    @Override
    public final void showItemDetailByOpenItemId(Activity activity, TradeProcessCallback tradeProcessCallback, UiSettings uiSettings, String openItemId, int openMode, Map<String, String> extParams) {
        // TextUtils.isEmpty is true for both null and "", so either fails at once with code 14
        // naming "itemId", and no task is created.
        if (TextUtils.isEmpty(openItemId)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "itemId"));
        } else {
            CommonUtils.startInitWaitTask(activity, tradeProcessCallback, new OpenItemDetailTask(this, openItemId, tradeProcessCallback, extParams, openMode, activity), "api_global_showItemDetail");
        }
    }

    @Override
    public final void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback tradeProcessCallback, UiSettings uiSettings, long itemId, int openMode, Map<String, String> extParams, TaokeParams taokeParams) {
        // Taoke requests need a non-null TaokeParams with a non-empty pid; the numeric item id
        // itself is not tested here.
        if (taokeParams == null || TextUtils.isEmpty(taokeParams.pid)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "itemId, taokeParams,taokeParams.pid"));
        } else {
            CommonUtils.startInitWaitTask(activity, tradeProcessCallback, new TaokeItemDetailTask(this, tradeProcessCallback, openMode, itemId, extParams, taokeParams, activity), "api_global_showTaokeItemDetail");
        }
    }

    @Override
    public final void showTaokeItemDetailByOpenItemId(Activity activity, TradeProcessCallback tradeProcessCallback, UiSettings uiSettings, String openItemId, int openMode, Map<String, String> extParams, TaokeParams taokeParams) {
        // openItemId is rejected only when null, while the pid must be non-empty; the return keeps
        // the task from being queued after a failure.
        if (openItemId == null || taokeParams == null || TextUtils.isEmpty(taokeParams.pid)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "itemId, taokeParams, taokeParams.pid"));
            return;
        }
        // Both Taoke variants queue their task under the same api name,
        // "api_global_showTaokeItemDetail".
        CommonUtils.startInitWaitTask(activity, tradeProcessCallback, new TaokeOpenItemDetailTask(this, openItemId, tradeProcessCallback, extParams, openMode, taokeParams, activity), "api_global_showTaokeItemDetail");
    }
}
