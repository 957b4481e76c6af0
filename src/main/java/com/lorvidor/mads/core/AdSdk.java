/*
 * Holds one ad slot's settings: the application context, the screen size in pixels captured at
 * construction, and the app key and slot ID that init sets later. AdStorage uses these for the
 * request query and the cache directory.
 */
package com.lorvidor.mads.core;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 广告位配置：应用密钥、广告位 ID 与屏幕尺寸
 */
public class AdSdk {
    public final Context context;
    public String appKey;
    public String slotId;
    public int screenWidth;
    public int screenHeight;

    public AdSdk(Context context) {
        this.context = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    // 设置应用密钥与广告位
    public void init(String appKey, String slotId) {
        this.appKey = appKey;
        this.slotId = slotId;
    }
}
