/*
 * Runs on the thread started by loadAd and fetches ad data from the ad's URL with its SDK, handing
 * the result to a LoadAdCallback.
 */
package com.lorvidor.mads.interstitial;

import com.lorvidor.mads.core.AdStorage;

/**
 * 下载广告数据
 */
public class LoadAdRunnable implements Runnable {
    public final InterstitialAd host;

    public LoadAdRunnable(InterstitialAd host) {
        this.host = host;
    }

    @Override public void run() {
        // The fetch is called on this worker thread, not on the caller's thread.
        AdStorage.fetch(host.context, host.url, host.sdk, new LoadAdCallback(this));
    }
}
