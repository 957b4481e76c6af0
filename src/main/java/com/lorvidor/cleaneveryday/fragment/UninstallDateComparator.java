/*
 * Comparator for the uninstall list that sorts by the local calendar day of lastUpdateTime, so two
 * updates on the same day count as a tie.
 */
package com.lorvidor.cleaneveryday.fragment;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import com.lorvidor.cleaneveryday.model.AppInfo;

class UninstallDateComparator implements Comparator<AppInfo> {
   final UninstallFragment fragment;

   UninstallDateComparator(UninstallFragment fragment) {
      this.fragment = fragment;
   }

   // Newest update day first; same day falls back to larger size first.
   public int compare(AppInfo first, AppInfo second) {
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
      String firstDate = format.format(new Date(first.lastUpdateTime));
      String secondDate = format.format(new Date(second.lastUpdateTime));
      // The digits run from year down to day, so string order matches date order.
      int result = firstDate.compareTo(secondDate);
      if (result == 0) {
         result = (int)(second.cacheSize - first.cacheSize);
      } else {
         // Negated so the later day sorts first.
         result = 0 - result;
      }

      return result;
   }
}
