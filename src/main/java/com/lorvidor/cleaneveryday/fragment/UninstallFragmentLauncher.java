/*
 * Runnable posted by AppScanTask. It puts a new UninstallFragment in place of the view
 * pb_uninstall_loading and passes the scanned app list as the mAppInfoList argument.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ananas.clean.R;

class UninstallFragmentLauncher implements Runnable {
   final AppScanTask task;

   UninstallFragmentLauncher(AppScanTask task) {
      this.task = task;
   }

   public void run() {
      try {
         FragmentManager fragmentManager = this.task.fragment.getFragmentManager();
         // A fragment that is no longer attached has no manager, and then nothing is shown.
         if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment uninstallFragment = new UninstallFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList("mAppInfoList", this.task.appList);
            uninstallFragment.setArguments(arguments);
            transaction.replace(R.id.pb_uninstall_loading, uninstallFragment);
            transaction.commitAllowingStateLoss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
