/*
 * The package manager calls onGetStatsCompleted with a PackageStats, and the four sizes are summed
 * into appInfo.size. The succeeded flag is only printed, so the sum is stored even when it is
 * false.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import com.lorvidor.cleaneveryday.model.AppInfo;

/**
 * Receives package stats and stores the summed size in appInfo.size. The callback may arrive off
 * the UI thread.
 */
class AppSizeObserver extends IPackageStatsObserver.Stub {

    @Override
    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
        System.out.println("onGetStatsCompleted" + succeeded);
        long cacheSize = packageStats.cacheSize;
        long codeSize = packageStats.codeSize;
        long dataSize = packageStats.dataSize;
        long externalCacheSize = 0;
        // Below API 11 the external cache is not read and counts as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            externalCacheSize = packageStats.externalCacheSize;
        }
        // For example, cache 2,000 + code 10,000 + data 3,000 + external 500 = 15,500 bytes.
        long appSize = cacheSize + codeSize + dataSize + externalCacheSize;
        appInfo.size = appSize;
    }

    final UninstallFragment fragment;
    /**
     * Updated in place. Callers read size from this object once the callback has run.
     */
    final AppInfo appInfo;

    AppSizeObserver(UninstallFragment fragment, AppInfo appInfo) {
        this.fragment = fragment;
        this.appInfo = appInfo;
    }

}
