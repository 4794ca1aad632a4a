/*
 * Plain Runnable job for a Taoke request by numeric item id. It builds the detail URL, registers
 * the Taoke parameters for that id with TaokeHelper.applyTaokeParams, and then opens the page.
 * Every field comes from the constructor; the caller has already checked that taokeParams and its
 * pid are set.
 */
package com.alibaba.sdk.android.globaltrade.detail;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeHelper;
import com.alibaba.sdk.android.trade.item.ItemHelper;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

final class TaokeItemDetailTask implements Runnable {
    final ItemDetailServiceImpl service;
    final TradeProcessCallback callback;
    final int openMode;
    final long itemId;
    final Map params;
    final TaokeParams taokeParams;
    final Activity activity;

    TaokeItemDetailTask(ItemDetailServiceImpl service, TradeProcessCallback callback, int openMode, long itemId, Map params, TaokeParams taokeParams, Activity activity) {
        this.service = service;
        this.callback = callback;
        this.openMode = openMode;
        this.itemId = itemId;
        this.params = params;
        this.taokeParams = taokeParams;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String url = ItemDetailServiceImpl.buildItemDetailUrl(this.itemId, this.params);
        // The Taoke parameters are applied after the URL is built and before the page opens, keyed
        // by the boxed item id.
        TaokeHelper.applyTaokeParams(Long.valueOf(this.itemId), this.taokeParams);
        // The URL is passed on as built; this job has no empty-URL check, unlike ItemDetailTask.
        ItemHelper.showItemPage(this.activity, this.callback, url);
    }
}
