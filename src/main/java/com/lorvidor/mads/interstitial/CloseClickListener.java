/*
 * Closes the interstitial when its close button is tapped; all teardown, including the listener
 * callback, happens in the ad's close method.
 */
package com.lorvidor.mads.interstitial;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final InterstitialAd host;

    public CloseClickListener(InterstitialAd host) {
        this.host = host;
    }

    @Override public void onClick(View view) {
        host.close();
    }
}
