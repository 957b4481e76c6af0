/*
 * Intercepts navigation inside an HTML ad page. Instead of loading the new URL in the WebView, it
 * points the ad item at that URL, opens it from the activity and reports a click.
 */
package com.lorvidor.mads.interstitial;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvidor.mads.core.AdStorage.AdItem;

public class AdWebViewClient extends WebViewClient {
    public final InterstitialAd host;
    public final AdItem adData;
    public final Activity activity;

    public AdWebViewClient(InterstitialAd host, AdItem adData, Activity activity) {
        this.host = host;
        this.adData = adData;
        this.activity = activity;
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 拦截页面跳转，以该链接打开广告
        adData.url = url;
        adData.actionType = 1;
        adData.open(activity);
        if (host.listener != null) host.listener.onClicked();
        // Returning true keeps the WebView on the current page instead of loading the link itself.
        return true;
    }
}
