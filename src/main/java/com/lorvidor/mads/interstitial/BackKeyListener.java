/*
 * Makes the back key close the shown interstitial and consume the event; every other key is left
 * for normal handling.
 */
package com.lorvidor.mads.interstitial;

import android.view.KeyEvent;
import android.view.View;

public class BackKeyListener implements View.OnKeyListener {
    public final InterstitialAd host;

    public BackKeyListener(InterstitialAd host) {
        this.host = host;
    }

    @Override public boolean onKey(View view, int code, KeyEvent event) {
        if (code != KeyEvent.KEYCODE_BACK) return false;
        // Runs for both the key-down and key-up events; the second close returns early because
        // viewPager is already null.
        host.close();
        return true;
    }
}
