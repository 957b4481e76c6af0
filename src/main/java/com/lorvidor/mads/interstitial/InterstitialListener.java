/*
 * Callbacks an interstitial user implements for load results, clicks, showing and closing; only
 * onShown has a default, which does nothing.
 */
package com.lorvidor.mads.interstitial;

public abstract class InterstitialListener implements InterstitialMarker {
    // 返回接口回调
    public abstract void onLoaded();
    public abstract void onFailed(int errorCode);
    public abstract void onClicked();
    public void onShown() {}
    public abstract void onClosed();
}
