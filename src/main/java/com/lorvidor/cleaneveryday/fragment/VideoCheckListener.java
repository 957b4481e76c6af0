package com.lorvidor.cleaneveryday.fragment;

import android.view.View;
import android.widget.CheckBox;

class VideoCheckListener implements View.OnClickListener {

   final VideoManagerFragment.VideoListAdapter holder;

   VideoCheckListener(VideoManagerFragment.VideoListAdapter holder) {
      this.holder = holder;
   }

   public void onClick(View view) {
      CheckBox checkBox = (CheckBox)view;
      // The tag's Integer position keys selectedVideos and indexes videoList, so both must follow
      // the current list order.
      int position = (Integer)checkBox.getTag();
      if (checkBox.isChecked()) {
         this.holder.fragment.selectedVideos.put(position, this.holder.fragment.videoList.get(position));
      } else {
         this.holder.fragment.selectedVideos.remove(position);
      }

      this.holder.fragment.updateDeleteState(this.holder.context);
   }
}
