/*
 * Stand-in for the Pangle ad SDK's entry point TTAdSdk (com.bytedance.sdk.openadsdk), which is
 * not served here. Only the member CleanApp calls; no ads are loaded.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    /**
     * Does nothing, unlike Pangle's init, which sets up the SDK.
     */
    public static void init(Context context, TTAdConfig adConfig) {
    }
}
