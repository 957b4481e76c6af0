/*
 * First scan stage on the cleaning screen. It stores the given apps as a type-0 JunkCategory named
 * with fixed text, with a size and an item map keyed by position. It then marks the first step
 * finished and shows the fragment's totalSize. Last, it reads the installed packages and the
 * ignored list from AppRepository and starts CleaningScanTask with an empty list for the cache
 * stage.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.pm.PackageManager;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.model.AppInfo;
import com.lorvidor.cleaneveryday.model.AppRepository;
import com.lorvidor.cleaneveryday.model.JunkCategory;
import com.lorvidor.cleaneveryday.version.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class MemoryBoostRunnable implements Runnable {
   final CleaningFragment fragment;
   final ArrayList appInfos;

   MemoryBoostRunnable(CleaningFragment fragment, ArrayList appInfos) {
      this.fragment = fragment;
      this.appInfos = appInfos;
   }

   public void run() {
      long size = fragment.calculateSize(this.appInfos);
      JunkCategory category = new JunkCategory();
      category.setName("内存加速");
      category.setType(0);
      category.setItems(this.appInfos);
      category.setSize(size);
      // Keys are list positions: for three apps the map holds the keys 0, 1 and 2.
      HashMap itemMap = new HashMap<Integer, AppInfo>();

      for(int i = 0; i < this.appInfos.size(); ++i) {
         itemMap.put(i, this.appInfos.get(i));
      }

      category.setItemMap(itemMap);
      fragment.categories.add(category);
      fragment.iconFirst.setImageResource(R.drawable.junk_scan_status_finish);
      ArrayList<String> sizeParts = FileUtils.splitSize(fragment.totalSize);
      this.fragment.unitView.setText(sizeParts.get(1));
      fragment.valueView.setText(sizeParts.get(0));
      // Starts empty; CleaningScanTask fills it and then uses it as the cache category's items.
      ArrayList cacheApps = new ArrayList();
      List ignoredPackages = AppRepository.getInstance().getIgnoredPackages();
      PackageManager packageManager = fragment.getHostContext().getPackageManager();
      // Flags 0 asks for no extra package details beyond the basic PackageInfo fields.
      List installedPackages = packageManager.getInstalledPackages(0);
      (new CleaningScanTask(this, installedPackages, packageManager, ignoredPackages, cacheApps)).execute();
   }
}
