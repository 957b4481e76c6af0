/*
 * Applies scan and delete progress to ApkManagerFragment's views. Message 0 carries the path being
 * scanned: it hides the no-data view and shows the bottom delete bar. Message 1 means a scan or
 * delete has finished, and it hides the loading view. An empty list then shows the no-data view
 * and hides the toolbar, and swaps the content for CleanOverFragment once. A list with items is
 * shown with its delete button enabled only if something is checked. Both message codes come from
 * the scanner and from ApkCleanTask.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ApkManagerActivity;
import com.lorvidor.cleaneveryday.version.FileUtils;

class ApkManagerHandler extends Handler {
   final ApkManagerFragment fragment;

   ApkManagerHandler(ApkManagerFragment fragment) {
      this.fragment = fragment;
   }

   // what 0: scan progress, what 1: scan or delete finished
   public void handleMessage(final Message message) {
      switch(message.what) {
      case 0:
         // obj must be a String here; any other type throws ClassCastException.
         String path = (String)message.obj;
         this.fragment.noDataView.setVisibility(View.GONE);
         this.fragment.bottomDeleteBar.setVisibility(View.VISIBLE);
         this.fragment.progress.setText("正在扫描中:" + path);
         break;
      case 1:
         this.fragment.loadingView.setVisibility(View.GONE);
         // A null list goes to the else branch, which still saves the result and shows the list
         // view.
         if (this.fragment.apkList != null && this.fragment.apkList.size() == 0) {
            this.fragment.noDataView.setVisibility(View.VISIBLE);
            this.fragment.bottomDeleteBar.setVisibility(View.GONE);
            ((ApkManagerActivity)this.fragment.getActivity()).setToolbarVisibility(View.GONE);
            // firstLoad makes sure the content is replaced with CleanOverFragment only once. It is
            // reset before the commit.
            if (this.fragment.firstLoad) {
               this.fragment.firstLoad = false;
               // The result screen gets pendingCount and this fragment's tag.
               // commitAllowingStateLoss lets the replace go ahead even after the activity has
               // saved its state.
               this.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(fragment.pendingCount, "ApkManagerFragment"), "cleanover").commitAllowingStateLoss();
            }
         } else {
            // Saves pendingCount under this fragment's tag each time a finish message arrives with
            // a list that isn't empty.
            FileUtils.saveCleanResult(fragment.pendingCount, "ApkManagerFragment");
            this.fragment.listView.setVisibility(View.VISIBLE);
            // Delete stays disabled until at least one row is checked.
            this.fragment.deleteButton.setEnabled(!this.fragment.selectedApks.isEmpty());
            this.fragment.progress.setGravity(Gravity.CENTER_HORIZONTAL);
            this.fragment.progress.setText("定期清理,释放更多空间");
            this.fragment.adapter.notifyDataSetChanged();
         }
         break;
      }
   }
}
