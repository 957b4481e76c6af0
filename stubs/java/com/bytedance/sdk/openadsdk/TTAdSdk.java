/*
 * Stand-in for the Pangle ad SDK's entry point TTAdSdk (com.bytedance.sdk.openadsdk), which is
 * not served here. Only the member CleanApp calls: init keeps the application context and config;
 * no ads are loaded.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static Context appContext;
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        appContext = context.getApplicationContext();
        config = adConfig;
    }
}
