package com.lorvidor.mads.banner;

// 横幅广告回调接口
public interface BannerAdCallback {
}
