/*
 * Orders apps by their trimmed names using the default locale's Collator; apps with equal names
 * put the larger cacheSize first.
 */
package com.lorvidor.cleaneveryday.fragment;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import com.lorvidor.cleaneveryday.model.AppInfo;

class UninstallCollatorComparator implements Comparator<AppInfo> {
   final UninstallFragment fragment;

   UninstallCollatorComparator(UninstallFragment fragment) {
      this.fragment = fragment;
   }

   public int compare(AppInfo first, AppInfo second) {
      int result;
      CollationKey firstKey = Collator.getInstance().getCollationKey(first.appName.trim());
      CollationKey secondKey = Collator.getInstance().getCollationKey(second.appName.trim());
      int compareResult = firstKey.compareTo(secondKey);
      if (compareResult == 0) {
         // Example: cacheSize 100 for first and 300 for second gives 300 - 100 = 200, which is
         // above zero, so the app with 300 sorts ahead.
         result = (int)(second.cacheSize - first.cacheSize);
      } else {
         result = compareResult;
      }

      return result;
   }
}
