/*
 * Runnable that starts the scan through FileUtils.startScan, passing the fragment's host context
 * and the fragment itself.
 */
package com.lorvidor.cleaneveryday.fragment;

import com.lorvidor.cleaneveryday.version.FileUtils;

class CleaningStartRunnable implements Runnable {
   final CleaningFragment fragment;

   CleaningStartRunnable(CleaningFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      FileUtils.startScan(fragment.getHostContext(), this.fragment);
   }
}
