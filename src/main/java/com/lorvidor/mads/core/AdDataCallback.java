/*
 * Receives the result of AdStorage.read or fetch: the parsed storage, or a negative error code.
 */
package com.lorvidor.mads.core;

/**
 * 广告数据加载回调
 */
public interface AdDataCallback {
    void onLoaded(AdStorage storage);
    void onFailed(int errorCode);
}
