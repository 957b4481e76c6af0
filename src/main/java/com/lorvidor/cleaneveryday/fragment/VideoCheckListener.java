/*
 * Keeps selectedVideos in step with a row checkbox, keyed by the position in its tag, then lets
 * the fragment update its delete controls.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class VideoCheckListener implements View.OnClickListener {

   final VideoManagerFragment.VideoListAdapter adapter;

   VideoCheckListener(VideoManagerFragment.VideoListAdapter adapter) {
      this.adapter = adapter;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         // The stored entry is the videoList item at the tag position, so the tag must be a valid
         // index into that list.
         this.adapter.fragment.selectedVideos.put(position, this.adapter.fragment.videoList.get(position));
      } else {
         this.adapter.fragment.selectedVideos.remove(position);
      }

      this.adapter.fragment.updateDeleteState(this.adapter.context);
   }
}
