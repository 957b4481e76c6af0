/*
 * Handles taps anywhere on a card ad by opening the ad item from the activity, then reporting a
 * click to the listener if one is set.
 */
package com.lorvidor.mads.interstitial;

import android.app.Activity;
import android.view.View;

import com.lorvidor.mads.core.AdStorage.AdItem;

public class LayoutClickListener implements View.OnClickListener {
    public final InterstitialAd host;
    public final AdItem adData;
    public final Activity activity;

    public LayoutClickListener(InterstitialAd host, AdItem adData, Activity activity) {
        this.host = host;
        this.adData = adData;
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        // The ad is opened before the listener hears of the click, so listener code runs after the
        // open call returns.
        adData.open(activity);
        if (host.listener != null) host.listener.onClicked();
    }
}
