package com.lorvidor.mads.banner;

// 横幅广告回调
public abstract class BannerAdListener implements BannerAdCallback {
}
