package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.version.FileUtils;

/**
 * Builds appList from installed non-system packages in the background, then shows
 * UninstallFragment after 500 ms.
 */
class AppScanTask extends AsyncTask<Void, Void, String> {
   final AppFragment fragment;
   final PackageManager packageManager;

   AppScanTask(AppFragment fragment, PackageManager packageManager) {
      this.fragment = fragment;
      this.packageManager = packageManager;
   }

   protected String doInBackground(Void... voids) {
      int index = 0;

      // Results are appended to appList, which is not cleared here.
      while(index < this.fragment.installedPackages.size()) {
         int flags = ((PackageInfo)this.fragment.installedPackages.get(index)).applicationInfo.flags;
         AppInfo appInfo;
         // skip system apps
         if ((flags & 1) == 0) {
            appInfo = new AppInfo();
            appInfo.lastUpdateTime = ((PackageInfo)this.fragment.installedPackages.get(index)).lastUpdateTime;
            appInfo.updateDate = FileUtils.formatDate(appInfo.lastUpdateTime);
            appInfo.appName = ((PackageInfo)this.fragment.installedPackages.get(index)).applicationInfo.loadLabel(this.packageManager).toString();
            appInfo.versionName = ((PackageInfo)this.fragment.installedPackages.get(index)).versionName;
            appInfo.packageName = ((PackageInfo)this.fragment.installedPackages.get(index)).packageName;
            appInfo.icon = FileUtils.drawableToBytes(((PackageInfo)this.fragment.installedPackages.get(index)).applicationInfo.loadIcon(this.packageManager));
            // Packages listed in packageNames and the com.ananas.clean package are left out.
            if (!this.fragment.packageNames.contains(appInfo.packageName) && !appInfo.packageName.equals("com.ananas.clean")) {
               this.fragment.appList.add(appInfo);
            }
         }

         ++index;
      }

      return null;
   }

   /**
    * The Handler is created here on the UI thread, so the launcher also runs there.
    */
   protected void onPostExecute(String result) {
      (new Handler()).postDelayed(new UninstallFragmentLauncher(this), 500L);
   }
}
