/*
 * Second scan stage, started by MemoryBoostRunnable. Off the UI thread, it turns each installed
 * non-system package into an AppInfo. It drops ignored packages and the host's own package. Each
 * kept app goes to the fragment's addCleanItem, and its package name is reported through
 * progressHandler. Back on the UI thread, the kept apps become a type-1 JunkCategory named with
 * fixed text. The size display is then updated from the fragment's totalSize, the second and third
 * step icons are marked finished, and CleanCompleteTask starts.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.model.JunkCategory;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.List;

class CleaningScanTask extends AsyncTask<Void, Void, String> {
   final MemoryBoostRunnable boostRunnable;
   final List installedPackages;
   final PackageManager packageManager;
   /**
    * Package names to leave out; contains compares them with the String package names, so this
    * list must hold strings.
    */
   final List ignoredPackages;
   /**
    * The caller's list, filled here and later given to the category as its items.
    */
   final ArrayList appInfos;

   CleaningScanTask(MemoryBoostRunnable boostRunnable, List pak, PackageManager packageManager, List packages, ArrayList infos) {
      this.boostRunnable = boostRunnable;
      this.installedPackages = pak;
      this.packageManager = packageManager;
      this.ignoredPackages = packages;
      this.appInfos = infos;
   }

   private void sendProgress(String path) {
      Message message = Message.obtain();
      message.what = 0;
      message.obj = path;
      // Message.obtain takes a message from the shared pool. The handler receives the message on
      // its own looper, not on this worker thread.
      boostRunnable.fragment.progressHandler.sendMessage(message);
   }

   protected String doInBackground(Void... voids) {
      int index = 0;

      while(index < installedPackages.size()) {
         int flags = ((PackageInfo)installedPackages.get(index)).applicationInfo.flags;
         // skip system apps
         if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            AppInfo appInfo = new AppInfo();
            appInfo.appName = ((PackageInfo)installedPackages.get(index)).applicationInfo.loadLabel(packageManager).toString();
            appInfo.packageName = ((PackageInfo)installedPackages.get(index)).packageName;
            appInfo.icon = FileUtils.drawableToBytes(((PackageInfo)installedPackages.get(index)).applicationInfo.loadIcon(packageManager));
            // The host's own package is matched by the name from getHostContext, so the host app
            // is never listed.
            if (!ignoredPackages.contains(appInfo.packageName) && !appInfo.packageName.equals(this.boostRunnable.fragment.getHostContext().getPackageName())) {
               appInfos.add(appInfo);
            }
         }

         ++index;
      }

      // Progress is reported only after every package has been read, with one message per kept
      // app, in list order.
      for(int i = 0; i < appInfos.size(); ++i) {
         AppInfo appInfo = (AppInfo)appInfos.get(i);
         boostRunnable.fragment.addCleanItem(appInfo);
         sendProgress(appInfo.packageName);
      }

      return null;
   }

   @Override
   protected void onPostExecute(String s) {
      // The category's size comes from calculateSize over the kept apps, but the display below
      // reads the fragment's totalSize.
      long size = boostRunnable.fragment.calculateSize(appInfos);
      JunkCategory category = new JunkCategory();
      category.setName("缓存垃圾");
      category.setType(1);
      category.setItems(appInfos);
      category.setSize(size);
      boostRunnable.fragment.categories.add(category);
      // splitSize gives the number at index 0 and the unit at index 1, and both are written to
      // separate views.
      ArrayList<String> sizeParts = FileUtils.splitSize(boostRunnable.fragment.totalSize);
      boostRunnable.fragment.unitView.setText(sizeParts.get(1));
      boostRunnable.fragment.valueView.setText(sizeParts.get(0));
      boostRunnable.fragment.iconSecond.setImageResource(R.drawable.junk_scan_status_finish);
      boostRunnable.fragment.iconThird.setImageResource(R.drawable.junk_scan_status_finish);
      // Created through the fragment, so the completion task works on this same fragment's state.
      boostRunnable.fragment.new CleanCompleteTask().execute();
   }
}
