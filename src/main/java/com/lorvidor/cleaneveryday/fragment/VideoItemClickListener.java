/*
 * Click handler tied to one list position: it passes that position to deleteVideos, then closes
 * deleteDialog.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.view.View;

class VideoItemClickListener implements View.OnClickListener {
   final VideoManagerFragment fragment;
   final int position;

   VideoItemClickListener(VideoManagerFragment fragment, int pos) {
      this.fragment = fragment;
      this.position = pos;
   }

   public void onClick(View view) {
      fragment.deleteVideos(this.position);
      fragment.deleteDialog.dismiss();
   }
}
