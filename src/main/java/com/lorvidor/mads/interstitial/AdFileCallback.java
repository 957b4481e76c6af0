/*
 * Receives the result of reading the cached ad file and hands it to the owning InterstitialAd,
 * storing the loaded ad data and forwarding success or the error code to its listener.
 */
package com.lorvidor.mads.interstitial;

import com.lorvidor.mads.core.AdStorage;

/**
 * 读取缓存广告素材的回调
 */
public class AdFileCallback implements com.lorvidor.mads.core.AdDataCallback {
    public final InterstitialAd host;

    public AdFileCallback(InterstitialAd host) {
        this.host = host;
    }

    @Override public void onLoaded(AdStorage storage) {
        // 加载广告素材成功
        host.adResponse = storage;
        if (host.listener != null) host.listener.onLoaded();
    }

    /**
     * The error code is passed through unchanged; loadCachedAd reports its own -1 only when no
     * cache file exists.
     */
    @Override public void onFailed(int errorCode) {
        if (host.listener != null) host.listener.onFailed(errorCode);
    }
}
