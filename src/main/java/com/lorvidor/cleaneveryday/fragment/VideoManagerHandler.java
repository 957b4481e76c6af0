package com.lorvidor.cleaneveryday.fragment;

import android.os.Handler;
import android.os.Message;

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
      // Message 0 carries the scanned path in obj. Message 1 ends the scan or the delete.
      switch(message.what) {
      case 0:
         String path = (String)message.obj;
         this.fragment.noDataView.setVisibility(8);
         this.fragment.bottomDeleteView.setVisibility(0);
         this.fragment.scanProgressView.setText("正在扫描中:" + path);
         break;
      case 1:
         this.fragment.loadingView.setVisibility(8);
         // A null videoList skips the empty state and refreshes the adapter instead.
         if (this.fragment.videoList != null && this.fragment.videoList.size() == 0) {
            this.fragment.noDataView.setVisibility(0);
            this.fragment.bottomDeleteView.setVisibility(8);
            ((VideoManagerActivity)this.fragment.getActivity()).setToolbarVisibility(8);
            // firstLoad makes sure CleanOverFragment replaces the content only once.
            if (this.fragment.firstLoad) {
               this.fragment.firstLoad = false;
               this.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, CleanOverFragment.newInstance(this.fragment.selectedCount, "VideoManagerFragment"), "cleanover").commitAllowingStateLoss();
            }
         } else {
            FileUtils.saveCleanResult(this.fragment.selectedCount, "VideoManagerFragment");
            this.fragment.listView.setVisibility(0);
            this.fragment.deleteButton.setEnabled(!this.fragment.selectedVideos.isEmpty());
            // Gravity 1 is CENTER_HORIZONTAL. Visibility 8 and 0 above are GONE and VISIBLE.
            this.fragment.scanProgressView.setGravity(1);
            this.fragment.scanProgressView.setText("定期清理,释放更多空间");
            this.fragment.adapter.notifyDataSetChanged();
         }
      }

   }
}
