/*
 * Receives the package-stats result for one app and copies its cache size into that app's AppInfo,
 * so the AppInfo is changed in place.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lorvidor.cleaneveryday.model.AppInfo;

class CacheSizeObserver extends IPackageStatsObserver.Stub {
   final CleaningFragment fragment;
   final AppInfo appInfo;

   CacheSizeObserver(CleaningFragment fragment, AppInfo appInfo) {
      this.fragment = fragment;
      this.appInfo = appInfo;
   }

   public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
      System.out.println("onGetStatsCompleted" + succeeded);
      // The cache size is copied whether or not succeeded is true.
      this.appInfo.cacheSize = stats.cacheSize;
   }
}
