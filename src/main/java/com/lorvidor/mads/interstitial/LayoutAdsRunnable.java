/*
 * Builds and shows the interstitial on the UI thread. It rebuilds the page list from the loaded
 * items by type, then creates the overlay, marks the ad visible, starts auto-scroll when there are
 * several pages and notifies the listener.
 */
package com.lorvidor.mads.interstitial;

import android.app.Activity;
import android.view.View;

import com.lorvidor.mads.core.AdStorage.AdItem;

import app.util.DensityUtils;

public class LayoutAdsRunnable implements Runnable {
    public final InterstitialAd host;
    public final Activity activity;

    public LayoutAdsRunnable(InterstitialAd host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override public void run() {
        // Clearing the pages and pending scroll messages first means a repeated pass never keeps
        // old pages or a running carousel.
        host.pageViews.clear();
        host.scrollHandler.removeMessages(host.scrollMessage);
        // Defaults for pages that set no size; image and HTML creators overwrite these, and the
        // last one wins.
        host.pagerWidth = host.sdk.screenWidth - DensityUtils.toPx(30f);
        host.pagerHeight = host.sdk.screenHeight / 2;

        // 布局广告素材
        for (int i = 0; i < host.adResponse.items.size(); i++) {
            AdItem adData = host.adResponse.items.get(i);
            View adView = null;

            // Types other than 1, 2, 3 and 5 leave adView null and are skipped: items typed [2, 4,
            // 3] give two pages.
            if (adData.type == 1) { // 排除无效广告
                adView = host.createEmptyView(activity, adData);
            } else if (adData.type == 2) { // 创建图片广告
                adView = host.createImageView(activity, adData);
            } else if (adData.type == 3) { // 创建卡片广告
                adView = host.createCardView(activity, adData);
            } else if (adData.type == 5) {
                adView = host.createHtmlView(activity, adData);
            }

            // 加入轮播广告布局
            if (adView != null) {
                host.pageViews.add(adView);
                // Only items that actually produced a page are marked as shown.
                adData.markShown(host.context);
            }
        }

        // With no usable page, nothing is added and visible stays false, so a later show can try
        // again.
        if (host.pageViews.isEmpty()) return;

        // buildPager returns any existing pager, and the carousel starts on the first page.
        host.buildPager(activity).setCurrentItem(0);
        InterstitialAd.visible = true;

        // 多广告自动轮播
        if (host.pageViews.size() > 1) {
            host.scrollHandler.sendEmptyMessageDelayed(host.scrollMessage, host.autoScrollDelay);
        }

        // 回调显示状态
        if (host.listener != null) host.listener.onShown();
    }
}
