/*
 * Receives the result of a network ad fetch started by LoadAdRunnable and passes it through to the
 * InterstitialAd that runnable holds, storing the data and notifying the listener.
 */
package com.lorvidor.mads.interstitial;

import com.lorvidor.mads.core.AdStorage;

public class LoadAdCallback implements com.lorvidor.mads.core.AdDataCallback {
    public final LoadAdRunnable host;

    public LoadAdCallback(LoadAdRunnable runnable) {
        host = runnable;
    }

    @Override public void onLoaded(AdStorage storage) {
        // 加载广告素材成功
        host.host.adResponse = storage;
        if (host.host.listener != null) host.host.listener.onLoaded();
    }

    @Override public void onFailed(int errorCode) {
        // Fetch failures reach the listener with the fetch's own error code.
        if (host.host.listener != null) host.host.listener.onFailed(errorCode);
    }
}
