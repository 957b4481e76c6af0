/*
 * Click listener that does nothing; buildPager sets it on the dimmed backdrop so the backdrop
 * swallows taps.
 */
package com.lorvidor.mads.interstitial;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(InterstitialAd host) {}
    @Override public void onClick(View view) {}
    // 拦截背景点击，防止穿透
}
