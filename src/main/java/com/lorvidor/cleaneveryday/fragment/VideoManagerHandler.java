/*
 * Applies video scan and delete progress to VideoManagerFragment's views. Message 0 carries the
 * path being scanned and shows the delete bar. Message 1 means a scan or delete has finished, and
 * it hides the loading view. An empty list then shows the no-data view, hides the toolbar and
 * swaps in CleanOverFragment once. A list with items is shown, with delete enabled only when
 * something is checked. VideoCleanTask sends message 1 after each delete.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.VideoManagerActivity;
import com.lorvidor.cleaneveryday.version.FileUtils;

class VideoManagerHandler extends Handler {
   final VideoManagerFragment fragment;

   VideoManagerHandler(VideoManagerFragment fragment) {
      this.fragment = fragment;
   }

   // what 0: scan progress, what 1: scan or delete finished
   public void handleMessage(final Message message) {
      switch(message.what) {
      case 0:
         // obj must be a String; any other type throws ClassCastException.
         String path = (String)message.obj;
         this.fragment.noDataView.setVisibility(View.GONE);
         this.fragment.bottomDeleteView.setVisibility(View.VISIBLE);
         this.fragment.scanProgressView.setText("正在扫描中:" + path);
         break;
      case 1:
         this.fragment.loadingView.setVisibility(View.GONE);
         // A null list takes the else branch, which still saves the result and shows the list.
         if (this.fragment.videoList != null && this.fragment.videoList.size() == 0) {
            this.fragment.noDataView.setVisibility(View.VISIBLE);
            this.fragment.bottomDeleteView.setVisibility(View.GONE);
            ((VideoManagerActivity)this.fragment.getActivity()).setToolbarVisibility(View.GONE);
            if (this.fragment.firstLoad) {
               this.fragment.firstLoad = false;
               // firstLoad is cleared before the commit, so a second empty result doesn't replace
               // the content again; the new screen gets selectedCount and this fragment's tag.
               this.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(this.fragment.selectedCount, "VideoManagerFragment"), "cleanover").commitAllowingStateLoss();
            }
         } else {
            // Saves selectedCount under this fragment's tag each time a finish message arrives
            // with a list that isn't empty.
            FileUtils.saveCleanResult(this.fragment.selectedCount, "VideoManagerFragment");
            this.fragment.listView.setVisibility(View.VISIBLE);
            this.fragment.deleteButton.setEnabled(!this.fragment.selectedVideos.isEmpty());
            this.fragment.scanProgressView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.fragment.scanProgressView.setText("定期清理,释放更多空间");
            this.fragment.adapter.notifyDataSetChanged();
         }
      }

   }
}
