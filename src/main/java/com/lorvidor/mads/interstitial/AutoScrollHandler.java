/*
 * Drives the carousel of a shown interstitial. Each message moves the pager one page forward with
 * wrap-around, then posts the next message after the ad's delay, so scrolling continues until
 * pending messages are removed.
 */
package com.lorvidor.mads.interstitial;

import android.os.Handler;
import android.os.Message;

/**
 * 自动轮播弹窗广告位
 */
public class AutoScrollHandler extends Handler {
    public final InterstitialAd host;

    public AutoScrollHandler(InterstitialAd ad) {
        host = ad;
    }

    @Override public void dispatchMessage(Message msg) {
        // Stops the loop for other message codes and after close, which nulls viewPager.
        if (msg.what != host.scrollMessage || host.viewPager == null) return;

        int toPos = host.viewPager.getCurrentItem() + 1;
        // Wraps to the first page: with 3 pages at index 2, toPos becomes 3, which is not below 3,
        // so it resets to 0.
        if (toPos >= host.pageViews.size()) toPos = 0;
        host.viewPager.setCurrentItem(toPos, false);

        // 延时切换到下个广告页面
        host.scrollHandler.sendEmptyMessageDelayed(host.scrollMessage, host.autoScrollDelay);
    }
}
