package com.lorvidor.mads.interstitial;

// 弹窗广告
public interface InterstitialMarker {
}
