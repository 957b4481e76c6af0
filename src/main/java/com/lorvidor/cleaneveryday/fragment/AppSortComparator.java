/*
 * Sorts app entries by size in descending order; the file's first line states the tie rule.
 */
package com.lorvidor.cleaneveryday.fragment;

import java.util.Comparator;

import com.lorvidor.cleaneveryday.model.AppInfo;

// Larger apps first; equal sizes fall back to name order.
class AppSortComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo object1, AppInfo object2) {

        int nameCompare = object1.appName.compareTo(object2.appName);
        // Subtracting in this order puts larger sizes first: sizes 10 and 30 give 20. Long.signum
        // turns that into 1, so object1 sorts after object2 without narrowing the long to int.
        long sizeResult = object2.size - object1.size;
        if (sizeResult != 0) {
            return Long.signum(sizeResult);
        }
        // The name comparison is computed before the size check but is returned only when both
        // sizes are equal.
        return nameCompare;
    }

    final UninstallFragment fragment;

    AppSortComparator(UninstallFragment fragment) {
        this.fragment = fragment;
    }

}
