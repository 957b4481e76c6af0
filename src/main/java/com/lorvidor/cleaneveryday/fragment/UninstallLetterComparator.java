/*
 * Orders apps by the char code of the first letter of their name, not by locale; apps with the
 * same letter put the larger cacheSize first.
 */
package com.lorvidor.cleaneveryday.fragment;

import java.util.Comparator;

import com.lorvidor.cleaneveryday.model.AppInfo;

class UninstallLetterComparator implements Comparator<AppInfo> {

   final UninstallFragment fragment;

   UninstallLetterComparator(UninstallFragment fragment) {
      this.fragment = fragment;
   }

   public int compare(AppInfo first, AppInfo second) {
      String firstLetter = first.appName.substring(0, 1);
      String secondLetter = second.appName.substring(0, 1);
      // Example: "B" sorts before "a", because uppercase letters have lower codes.
      int compareResult = firstLetter.compareTo(secondLetter);
      int result = compareResult;
      if (compareResult == 0) {
         result = (int)(second.cacheSize - first.cacheSize);
      }

      return result;
   }
}
