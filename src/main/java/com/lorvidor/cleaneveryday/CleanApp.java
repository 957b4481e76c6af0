package com.lorvidor.cleaneveryday;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Initialises the ad SDK and Umeng once per process, before any activity starts.
 */
public class CleanApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_PANGLE_APP_ID")
                        .appName("清理大师")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType(4, 3, 2, 5, 1)
                        .supportMultiProcess(false)
                        .build());
        UMConfigure.init(this,
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // In manual page mode each activity must call MobclickAgent.onPause and onResume itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
    }
}
