/*
 * Builds the list of installed non-system apps for the uninstall screen off the UI thread. Each
 * kept package becomes an AppInfo with its update time and formatted date, label, version, package
 * name and icon bytes. A package is dropped if it is in the fragment's packageNames or matches the
 * fixed excluded package name. When the task finishes, a new Handler runs
 * UninstallFragmentLauncher 500 ms later, and the launcher passes appList to the new fragment.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.List;

class AppScanTask extends AsyncTask<Void, Void, String> {
   final AppFragment fragment;
   final PackageManager packageManager;
   final List<PackageInfo> installedPackages;
   final ArrayList<AppInfo> appList;

   AppScanTask(AppFragment fragment, PackageManager packageManager) {
      this.fragment = fragment;
      this.packageManager = packageManager;
      // This scan's own lists: a scan started for a new view reads and fills others.
      this.installedPackages = fragment.installedPackages;
      this.appList = fragment.appList;
   }

   protected String doInBackground(Void... voids) {
      int index = 0;

      // Results are appended to this scan's appList, which starts empty.
      while(index < this.installedPackages.size()) {
         // The loop reads each list element by index several times; index walks the list once,
         // from 0 to size - 1.
         int flags = this.installedPackages.get(index).applicationInfo.flags;
         AppInfo appInfo;
         // skip system apps
         if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            appInfo = new AppInfo();
            appInfo.lastUpdateTime = this.installedPackages.get(index).lastUpdateTime;
            appInfo.updateDate = FileUtils.formatDate(appInfo.lastUpdateTime);
            // loadLabel and loadIcon query the package manager once per app, so running them in
            // doInBackground keeps that work off the UI thread.
            appInfo.appName = this.installedPackages.get(index).applicationInfo.loadLabel(this.packageManager).toString();
            appInfo.versionName = this.installedPackages.get(index).versionName;
            appInfo.packageName = this.installedPackages.get(index).packageName;
            appInfo.icon = FileUtils.drawableToBytes(this.installedPackages.get(index).applicationInfo.loadIcon(this.packageManager));
            // The filter runs only after the AppInfo is fully built, so an excluded app still
            // costs a label and an icon load.
            if (!this.fragment.packageNames.contains(appInfo.packageName) && !appInfo.packageName.equals("com.ananas.clean")) {
               this.appList.add(appInfo);
            }
         }

         ++index;
      }

      return null;
   }

   /**
    * The launcher runs 500 ms after this callback returns, on the thread that creates the Handler.
    */
   protected void onPostExecute(String result) {
      (new Handler()).postDelayed(new UninstallFragmentLauncher(this), 500L);
   }
}
