/*
 * Keeps each ad switch in a static field and mirrors it into a private SharedPreferences file.
 * Getters read only the fields, never the file. store does nothing while prefs is null, so a value
 * set before init lasts only until the process ends, and init then overwrites it with the stored
 * value.
 */
package com.lorvidor.cleaneveryday.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad settings that the remote config sends. init loads the stored values, and each setter
 * stores its value, so they hold from one start to the next. Before any config all are off or "".
 */
public class AdConfig {
    private static final String PREFS = "ad_config";
    /**
     * Null until init runs. init takes it from the application context, so this static field holds
     * no activity.
     */
    private static SharedPreferences prefs;

    private static boolean hasAd;
    private static boolean hasRed;
    private static boolean redOutside;
    private static boolean openWx;
    private static String redUrl = "";

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        hasAd = prefs.getBoolean("hasAd", false);
        hasRed = prefs.getBoolean("hasRed", false);
        redOutside = prefs.getBoolean("redOutside", false);
        openWx = prefs.getBoolean("openWx", false);
        redUrl = prefs.getString("redUrl", "");
    }

    private static void store(String key, boolean value) {
        if (prefs != null) {
            // apply writes in the background. The static field already holds the new value, so
            // getters see it at once.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private static void store(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static boolean hasAd() {
        return hasAd;
    }

    public static void setHasAd(boolean value) {
        // The field is set first, so the value is in effect even when store skips the write
        // because init has not run.
        hasAd = value;
        store("hasAd", value);
    }

    public static boolean hasRed() {
        return hasRed;
    }

    public static void setHasRed(boolean value) {
        hasRed = value;
        store("hasRed", value);
    }

    /** True when ad links open in an outside app rather than in WebViewActivity. */
    public static boolean isRedOutside() {
        return redOutside;
    }

    public static void setRedOutside(boolean value) {
        redOutside = value;
        store("redOutside", value);
    }

    public static String getRedUrl() {
        return redUrl;
    }

    public static void setRedUrl(String value) {
        redUrl = value;
        store("redUrl", value);
    }

    public static boolean isOpenWx() {
        return openWx;
    }

    public static void setOpenWx(boolean value) {
        openWx = value;
        store("openWx", value);
    }

    // Stored only: nothing in the app reads these.
    public static void setAppId(String value) {
        store("appId", value);
    }

    public static void setBannerPosId(String value) {
        store("bannerPosId", value);
    }

    public static void setNativeExpressPosId(String value) {
        store("nativeExpressPosId", value);
    }

    public static void setInterstitialPosId(String value) {
        store("interstitialPosId", value);
    }

    public static void setSplashPosId(String value) {
        store("splashPosId", value);
    }

    public static void setUseSogouAd(boolean value) {
        store("useSogouAd", value);
    }

    public static void setUseTtAd(boolean value) {
        store("useTtAd", value);
    }
}
