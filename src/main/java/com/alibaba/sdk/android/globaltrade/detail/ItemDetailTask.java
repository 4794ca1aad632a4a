/*
 * Queued job for a numeric item id: when run through AbsRunnable's runWithoutException, it builds
 * the detail URL and opens it with ItemHelper.showItemPage. Every field is set once in the
 * constructor and only read when the job runs.
 */
package com.alibaba.sdk.android.globaltrade.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.item.ItemHelper;

import java.util.Map;

final class ItemDetailTask extends AbsRunnable {
    final ItemDetailServiceImpl service;
    final TradeProcessCallback callback;
    final int openMode;
    final long itemId;
    final Map params;
    final Activity activity;

    ItemDetailTask(ItemDetailServiceImpl service, TradeProcessCallback callback, int openMode, long itemId, Map params, Activity activity) {
        this.service = service;
        this.callback = callback;
        this.openMode = openMode;
        this.itemId = itemId;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final void runWithoutException() {
        // The params map may be null; buildItemDetailUrl then uses an empty query.
        String url = ItemDetailServiceImpl.buildItemDetailUrl(this.itemId, this.params);
        // An empty URL skips showItemPage, and this method itself then passes nothing to the
        // callback.
        if (!TextUtils.isEmpty(url)) {
            ItemHelper.showItemPage(this.activity, this.callback, url);
        }
    }
}
