/*
 * Orders apps by the UTF-16 value of the first character of their name, with no locale rules;
 * equal first characters put the larger cacheSize first.
 */
package com.lorvidor.cleaneveryday.fragment;

import java.util.Comparator;

import com.lorvidor.cleaneveryday.model.AppInfo;

class UninstallInitialComparator implements Comparator<AppInfo> {
   final UninstallFragment fragment;

   UninstallInitialComparator(UninstallFragment fragment) {
      this.fragment = fragment;
   }

   public int compare(AppInfo first, AppInfo second) {
      int result;
      // An empty appName makes substring throw StringIndexOutOfBoundsException.
      String firstInitial = first.appName.substring(0, 1);
      String secondInitial = second.appName.substring(0, 1);
      int compareResult = firstInitial.compareTo(secondInitial);
      result = compareResult;
      if (compareResult == 0) {
         result = (int)(second.cacheSize - first.cacheSize);
      }

      return result;
   }
}
