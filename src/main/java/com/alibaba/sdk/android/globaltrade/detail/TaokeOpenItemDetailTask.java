/*
 * Plain Runnable job for a Taoke request by open item id. It converts the string id to a numeric
 * id, builds the detail URL, applies the Taoke parameters for that numeric id, and only then opens
 * the page. Every field comes from the constructor; the caller has already rejected a null
 * openItemId and a missing pid.
 */
package com.alibaba.sdk.android.globaltrade.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeHelper;
import com.alibaba.sdk.android.trade.item.ItemHelper;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

final class TaokeOpenItemDetailTask implements Runnable {
    final ItemDetailServiceImpl service;
    final String openItemId;
    final TradeProcessCallback callback;
    final Map params;
    final int openMode;
    final TaokeParams taokeParams;
    final Activity activity;

    TaokeOpenItemDetailTask(ItemDetailServiceImpl service, String openItemId, TradeProcessCallback callback, Map params, int openMode, TaokeParams taokeParams, Activity activity) {
        this.service = service;
        this.openItemId = openItemId;
        this.callback = callback;
        this.params = params;
        this.openMode = openMode;
        this.taokeParams = taokeParams;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Conversion comes first, so a null result ends the job before any Taoke parameters are
        // applied.
        Long realItemId = ItemHelper.toItemId(this.openItemId, this.callback);
        if (realItemId != null) {
            String url = ItemDetailServiceImpl.buildItemDetailUrl(realItemId, this.params);
            if (!TextUtils.isEmpty(url)) {
                // The parameters are applied only when the URL is non-empty, and they are keyed by
                // the converted numeric id, not by the open id string.
                TaokeHelper.applyTaokeParams(realItemId, this.taokeParams);
                ItemHelper.showItemPage(this.activity, this.callback, url);
            }
        }
    }
}
