/*
 * A frame layout holding a banner's page views, a message handler, a refresh timer with its
 * interval, and whether its window has focus. The timer is cancelled and pending handler messages
 * dropped once the view leaves its window.
 */
package com.lorvidor.mads.banner;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Timer;

public class BannerView extends FrameLayout {
    public Handler handler = null;
    public BannerAdListener adListener = null;
    public List<View> pageViews = null;
    public Timer refreshTimer = null; // 横幅刷新
    public long refreshInterval; // 刷新间隔
    public boolean windowFocused = false; // 窗口焦点

    /**
     * Frees the timer and clears pending what-0 messages so no refresh runs against a detached
     * view; handler must be non-null by this point.
     */
    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 释放内存
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue before the reference is
            // cleared.
            refreshTimer.purge();
            refreshTimer = null;
        }
        handler.removeMessages(0);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    // 设置广告浮层回调
    public void setADListener(BannerAdListener listener) {
        adListener = listener;
    }

    // 设置横幅刷新间隔，最小为 30
    public void setRefresh(int millisecond) {
        // Values below 30 are raised to 30: setRefresh(10) stores 30, setRefresh(5000) stores
        // 5000.
        refreshInterval = millisecond < 30 ? 30 : millisecond;
    }

    protected BannerView() {
        super(null);
    }
}
