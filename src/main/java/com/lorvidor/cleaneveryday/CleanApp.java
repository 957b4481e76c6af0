package com.lorvidor.cleaneveryday;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Initialises the ad SDK, Umeng and the image loader once per process, before any activity
 * starts.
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
        // The picture, video and large-file screens draw their thumbnails with
        // Universal-Image-Loader, and any of them can be the first screen opened.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
