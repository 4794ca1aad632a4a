/*
 * Queued job for an open item id: it first converts the string to a numeric item id with
 * ItemHelper.toItemId, then builds the detail URL and opens the page, just as ItemDetailTask does.
 * Every field is set once in the constructor and read only in runWithoutException.
 */
package com.alibaba.sdk.android.globaltrade.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.item.ItemHelper;

import java.util.Map;

final class OpenItemDetailTask extends AbsRunnable {
    final ItemDetailServiceImpl service;
    final String openItemId;
    final TradeProcessCallback callback;
    final Map params;
    final int openMode;
    final Activity activity;

    OpenItemDetailTask(ItemDetailServiceImpl service, String openItemId, TradeProcessCallback callback, Map params, int openMode, Activity activity) {
        this.service = service;
        this.openItemId = openItemId;
        this.callback = callback;
        this.params = params;
        this.openMode = openMode;
        this.activity = activity;
    }

    @Override
    public final void runWithoutException() {
        // The callback is handed to toItemId as well; a null result ends the job here, before any
        // URL is built.
        Long realItemId = ItemHelper.toItemId(this.openItemId, this.callback);
        if (realItemId != null) {
            String url = ItemDetailServiceImpl.buildItemDetailUrl(realItemId, this.params);
            // This is the same empty-URL guard that the numeric-id task uses before it opens the
            // page.
            if (!TextUtils.isEmpty(url)) {
                ItemHelper.showItemPage(this.activity, this.callback, url);
            }
        }
    }
}
