package com.lorvidor.cleaneveryday.version;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ananas.clean.R;

/**
 * Sets up each screen's window and keeps the application context, through which the screens
 * store their totals in one preferences file.
 */
public class ActivityUtils {
    private static final String PREFS = "clean_prefs";
    private static Context appContext;

    public static void setupActivity(Activity activity) {
        appContext = activity.getApplicationContext();
        // The status bar takes the colour of the screens' own title bars.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.title_bar));
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
